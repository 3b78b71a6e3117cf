/*
 * Wraps a ProgressDialog that cannot be cancelled and ties it to a Lifecycle. The constructor
 * builds the dialog and registers the object as an observer. ON_DESTROY then dismisses the dialog
 * and drops it, and a later ON_CREATE rebuilds it. Callers use one of the show overloads and call
 * hide afterwards.
 */
package com.calberen.captain.custom_views;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.calberen.captain.R;

public class CustomProgressDialog implements LifecycleObserver {
    private ProgressDialog m_ProgressDialog;
    private final Context m_Context;

    public CustomProgressDialog(Lifecycle lifecycle, Context context) {
        m_ProgressDialog = new ProgressDialog(context, R.style.progress_bar_style);
        m_ProgressDialog.setCancelable(false);
        m_Context = context;
        lifecycle.addObserver(this);
    }

    /**
     * Rebuilds the dialog only when remove() has cleared it, so the first ON_CREATE after
     * construction keeps the dialog the constructor made.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void init() {
        if (m_ProgressDialog == null) {
            m_ProgressDialog = new ProgressDialog(m_Context, R.style.progress_bar_style);
            m_ProgressDialog.setCancelable(false);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void remove() {
        if (m_ProgressDialog.isShowing())
            hide();

        // From here until init() runs again, the show overloads must not be called, because they
        // use the dialog without a null check. hide() is still fine to call.
        m_ProgressDialog = null;
    }

    public void show() {
        // The default has no title and uses the loading text as the message.
        show(null, m_Context.getResources().getString(R.string.title_loading));
    }

    public void show(String message) {
        show(null, message);
    }

    public void show(String title, String message) {
        m_ProgressDialog.setMessage(message);
        m_ProgressDialog.setTitle(title);
        m_ProgressDialog.show();
    }

    public void hide() {
        if (m_ProgressDialog != null && m_ProgressDialog.isShowing())
            m_ProgressDialog.dismiss();
    }
}
