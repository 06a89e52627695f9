// Stand-in for the short names of AlertDialog: hands on to the support library's AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Each short-named builder call goes to the matching AlertDialog.Builder setter and returns this;
 * b() calls create().
 */
public class b {

    public static class a extends AlertDialog.Builder {
        public a(Context context) {
            super(context);
        }

        public a a(int title) {
            setTitle(title);
            return this;
        }

        public a b(int message) {
            setMessage(message);
            return this;
        }

        public a a(DialogInterface.OnCancelListener listener) {
            setOnCancelListener(listener);
            return this;
        }

        public a a(int text, DialogInterface.OnClickListener listener) {
            setPositiveButton(text, listener);
            return this;
        }

        public a b(int text, DialogInterface.OnClickListener listener) {
            setNegativeButton(text, listener);
            return this;
        }

        public AlertDialog b() {
            return create();
        }
    }
}
