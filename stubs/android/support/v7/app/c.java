/*
 * Stand-in for the obfuscated name android.support.v7.app.c, under which the web pages and the
 * audio players see the support library's AlertDialog (a Dialog, with show()), and its builder
 * c.a_2, which sets the dialog up through AlertDialog's own setters. Only the members they call.
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class c extends AlertDialog {

    c(Context context) {
        super(context);
    }

    /** The builder: a = title / positive button / view / cancel listener, b = message / negative button, c = create. */
    public static class a_2 {

        private final c dialog;

        public a_2(Context context) {
            dialog = new c(context);
        }

        public a_2 a(String title) {
            dialog.setTitle(title);
            return this;
        }

        public a_2 a(int titleId) {
            dialog.setTitle(titleId);
            return this;
        }

        public a_2 a(View view) {
            dialog.setView(view);
            return this;
        }

        public a_2 b(String message) {
            dialog.setMessage(message);
            return this;
        }

        public a_2 a(String text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public a_2 b(String text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public a_2 a(DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(android.R.string.ok), listener);
            return this;
        }

        public a_2 b(DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(android.R.string.cancel), listener);
            return this;
        }

        public a_2 a(DialogInterface.OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
            return this;
        }

        public c c() {
            return dialog;
        }
    }
}
