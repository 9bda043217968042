/*
 * Stand-in for the obfuscated name android.support.v7.app.c, under which the web pages see the
 * support library's AlertDialog (a dialog with show()), and its builder c.a_2, which hands on to
 * AlertDialog.Builder. Only the members the pages call.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class c {

    private final AlertDialog dialog;

    c(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    /** The builder: a = title / positive button / cancel listener, b = message / negative button, c = create. */
    public static class a_2 {

        private final AlertDialog.Builder builder;

        public a_2(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public a_2 a(String title) {
            builder.setTitle(title);
            return this;
        }

        public a_2 b(String message) {
            builder.setMessage(message);
            return this;
        }

        public a_2 a(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public a_2 b(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public a_2 a(DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        public a_2 b(DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(android.R.string.cancel, listener);
            return this;
        }

        public a_2 a(DialogInterface.OnCancelListener listener) {
            builder.setOnCancelListener(listener);
            return this;
        }

        public c c() {
            return new c(builder.create());
        }
    }
}
