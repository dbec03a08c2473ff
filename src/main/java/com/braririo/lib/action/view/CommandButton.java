/*
 * A Button that registers a voice command with the BtnCmdManager singleton while it is attached to
 * a window, so that the command triggers a click. The command comes from the voiceCommand XML
 * attribute, from setVoiceCommand, or else from the button's own text. mAddedVoiceCommand records
 * the string actually registered, so that it can be removed on detach or when the command is
 * replaced. Each registration maps the command to mClickAction, whose start calls performClick and
 * then onComplete.
 */
package com.braririo.lib.action.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.manager.BtnCmdManager;
import com.braririo.service.sdk.R;
import com.braririo.utils.Debug;

public class CommandButton extends Button {
    private static final String TAG = "CommandButton";

    /**
     * Requested command; it keeps its value even when registration fails.
     */
    private String mVoiceCommand = null;
    /**
     * Command currently registered with the manager, or null when none is registered; only this
     * value is used for removal.
     */
    private String mAddedVoiceCommand = null;

    public CommandButton(Context context) {
        super(context);
        init(context, null);
    }

    public CommandButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommandButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The one-argument constructor passes null attrs, so mVoiceCommand stays null and
        // onAttachedToWindow falls back to the button text.
        if (null == attrs) {
            return;
        }

        // R.styleable.CommandButton_voiceCommand
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CommandButton, 0, 0);
        try {
            mVoiceCommand = a.getString(R.styleable.CommandButton_voiceCommand);
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            a.recycle();
        }
    }

    /**
     * @return true: set OK
     */
    public boolean setVoiceCommand(String cmd) {
        // Unregisters the previous command first, so replacing or clearing it leaves no stale
        // mapping; passing null only removes it.
        if (null != mAddedVoiceCommand) {
            BtnCmdManager.getInstance().removeCommand(mAddedVoiceCommand);
            mAddedVoiceCommand = null;
        }

        mVoiceCommand = cmd;
        if (null != mVoiceCommand) {
            boolean isOk = BtnCmdManager.getInstance().addCommand(mVoiceCommand, mClickAction);
            if (isOk) {
                // Keeps a separate copy of the registered string for later removal.
                mAddedVoiceCommand = new String(mVoiceCommand);
            } else {
                mAddedVoiceCommand = null;
            }

            Debug.logD(TAG, "addCommand:" + mVoiceCommand + ",isOk = " + isOk);
        }

        // True only when the manager accepted the command; a null cmd always returns false.
        return (null != mAddedVoiceCommand);
    }

    public String getVoiceCommand() {
        return mVoiceCommand;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Debug.logD(TAG, "onAttachedToWindow");
        // With no command set, the label becomes the command, so a button labelled "Play"
        // registers "Play".
        if (null == mVoiceCommand) {
            mVoiceCommand = "" + getText();
        }
        // Runs on every attach, because detaching removed the registration.
        setVoiceCommand(mVoiceCommand);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Debug.logD(TAG, "onDetachedFromWindow");
        if (null != mAddedVoiceCommand) {
            boolean isOk = BtnCmdManager.getInstance().removeCommand(mAddedVoiceCommand);
            Debug.logD(TAG, "removeCommand:" + mAddedVoiceCommand + ",isOk = " + isOk);
        }
        // mVoiceCommand is kept, so a later reattach registers the same command again.
        mAddedVoiceCommand = null;
    }

    private Action mClickAction = new Action() {
        @Override
        public boolean start(android.os.Handler handler, Bundle parameters) {
            // If the base Action refuses to start, the button is not clicked.
            if (!super.start(handler, parameters)) {
                return false;
            }

            performClick();
            // Reports completion right after the synchronous click.
            onComplete(null);
            return true;
        }
    };
}
