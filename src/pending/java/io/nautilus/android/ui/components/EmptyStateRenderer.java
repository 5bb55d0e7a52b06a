/*
 * Captures the arguments of an EmptyStateKt.EmptyState call and replays them when invoked with a
 * composer, returning Unit.
 */
package io.nautilus.android.ui.components;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class EmptyStateRenderer implements Function2 {
    public final ImageVector icon;

    public final String title;

    public final Modifier modifier;

    public final String message;

    public final Function2 content;

    public final int changed;

    public final int defaultFlags;

    public EmptyStateRenderer(ImageVector icon, String title, Modifier modifier, String message, Function2 content, int changed, int defaultFlags) {
        this.icon = icon;
        this.title = title;
        this.modifier = modifier;
        this.message = message;
        this.content = content;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public Object invoke(Object r, Object i) {
        // The first argument must be a GapComposer or the cast throws; the second argument is not
        // used.
        GapComposer composer = (GapComposer) r;
        // Bit 0 is set on the captured changed flags before updateChangedFlags, so the replayed
        // call gets altered flags, not the originals. defaultFlags pass through unchanged.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
        EmptyStateKt.EmptyState(icon, title, modifier, message, content, composer, updateChangedFlags, defaultFlags);
        return Unit.INSTANCE;
    }
}
