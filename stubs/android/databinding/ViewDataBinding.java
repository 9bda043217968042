/*
 * Stand-in for the data binding library's ViewDataBinding, which no registry here serves: the
 * root view of a binding, which hand-written bindings extend.
 */
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
