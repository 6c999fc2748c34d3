// Stand-in for OFBiz's service engine error, such as an unknown or failing service.
package org.ofbiz.core.service;

public class GenericServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public GenericServiceException(String message) {
        super(message);
    }
}
