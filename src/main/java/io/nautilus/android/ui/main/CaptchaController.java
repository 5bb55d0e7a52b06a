package io.nautilus.android.ui.main;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function1;

// Captcha hooks shared across the app.
//
//  - [run] starts a captcha challenge.
//  - [verifying] tells whether a captcha challenge is in progress.
public final class CaptchaController {
    public final Function1 run;

    /**
     * Callers only read this. Changes go through the MutableState passed in by the owner.
     */
    public final State verifying;

    public CaptchaController(
            Function1 run,
            MutableState verifying
    ) {
        this.run = run;
        this.verifying = verifying;
    }
}
