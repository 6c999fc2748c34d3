/*
 * Extends Datagram with three parts, a MapSet, a Call and an AdditionDataSet, each created on its
 * first getter call under the instance lock so later calls return the same object.
 */
package com.lorneno.tci.def;

public class ReceiveDatagram extends Datagram {
    private MapSet mapSet;
    private Call call;
    private AdditionDataSet dataSet;

    public synchronized MapSet getMapSet() {
        if (mapSet == null) {
            mapSet = new MapSet();
        }
        return mapSet;
    }

    public synchronized Call getCall() {
        if (call == null) {
            call = new Call();
        }
        return call;
    }

    public synchronized AdditionDataSet getAdditionDataSet() {
        if (dataSet == null) {
            dataSet = new AdditionDataSet();
        }
        return dataSet;
    }

}
