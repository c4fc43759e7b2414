// Stand-in for the support library's FragmentActivity under its shrunk name: the platform Activity,
// with its fragment manager and transactions under the shrunk method names the project calls.
package android.support.v4.a;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class l extends Activity {

    public Manager e() {
        return new Manager(getFragmentManager());
    }

    public static class Manager {
        private final FragmentManager manager;

        Manager(FragmentManager manager) {
            this.manager = manager;
        }

        public Transaction a() {
            return new Transaction(manager.beginTransaction());
        }

        public k a(String tag) {
            return (k) manager.findFragmentByTag(tag);
        }
    }

    public static class Transaction {
        private final FragmentTransaction transaction;

        Transaction(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        public Transaction a(int containerId, k fragment, String tag) {
            transaction.add(containerId, fragment, tag);
            return this;
        }

        public Transaction a(k fragment) {
            transaction.remove(fragment);
            return this;
        }

        public Transaction b(k fragment) {
            transaction.hide(fragment);
            return this;
        }

        public Transaction c(k fragment) {
            transaction.show(fragment);
            return this;
        }

        public int b() {
            return transaction.commit();
        }

        public int c() {
            return transaction.commitAllowingStateLoss();
        }
    }
}
