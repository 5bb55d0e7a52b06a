/*
 * Packages a call to ConnsScreenKt.appendFreshTime as a two-argument function: the builder and two
 * long values are captured when the object is made, and each invoke passes them along with the
 * composer it receives.
 */
package io.nautilus.android.ui.main;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.text.AnnotatedString$Builder;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final /* synthetic */ class ResourcesHubScreenKt$$ExternalSyntheticLambda9 implements Function2 {
    public final /* synthetic */ AnnotatedString$Builder f$0;
    public final /* synthetic */ long f$1;
    public final /* synthetic */ long f$2;

    public /* synthetic */ ResourcesHubScreenKt$$ExternalSyntheticLambda9(final AnnotatedString$Builder builder, final long j, final long j2, final int i) {
        this.f$0 = builder;
        this.f$1 = j;
        this.f$2 = j2;
    }

    @Override
    public final Object invoke(final Object p0, final Object p1) {
        final GapComposer composer = (GapComposer) p0;
        ((Integer) p1).intValue();
        // The changed flags come from the fixed value 393 through Updater.updateChangedFlags, not
        // from the passed integer.
        final int updateChangedFlags = Updater.updateChangedFlags(393);
        ConnsScreenKt.appendFreshTime(this.f$0, this.f$1, this.f$2, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
