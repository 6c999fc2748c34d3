// Stand-in for the application server's UserTransaction, bound in JNDI as
// javax.transaction.UserTransaction. It keeps the state of one transaction at a time; after
// commit or rollback getStatus tells how the last one ended.
package weblogic.transaction;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * One transaction state is shared by all threads, unlike JTA, where each thread has its own;
 * setTransactionTimeout ignores its argument; and after commit or rollback the status stays
 * COMMITTED or ROLLEDBACK rather than going back to NO_TRANSACTION.
 */
public class StubUserTransaction implements UserTransaction {
    private int status = Status.STATUS_NO_TRANSACTION;
    private boolean rollbackOnly = false;

    public synchronized void begin() throws NotSupportedException, SystemException {
        if (status == Status.STATUS_ACTIVE) {
            throw new NotSupportedException("a transaction is already active");
        }
        status = Status.STATUS_ACTIVE;
        rollbackOnly = false;
    }

    public synchronized void commit() throws RollbackException, HeuristicMixedException,
            HeuristicRollbackException, SecurityException, IllegalStateException, SystemException {
        checkActive();
        if (rollbackOnly) {
            status = Status.STATUS_ROLLEDBACK;
            throw new RollbackException("marked for rollback");
        }
        status = Status.STATUS_COMMITTED;
    }

    public synchronized void rollback() throws IllegalStateException, SecurityException, SystemException {
        checkActive();
        status = Status.STATUS_ROLLEDBACK;
    }

    public synchronized void setRollbackOnly() throws IllegalStateException, SystemException {
        checkActive();
        rollbackOnly = true;
    }

    public synchronized int getStatus() throws SystemException {
        return status;
    }

    public void setTransactionTimeout(int seconds) throws SystemException {
    }

    private void checkActive() {
        if (status != Status.STATUS_ACTIVE) {
            throw new IllegalStateException("no active transaction");
        }
    }
}
