package io.nautilus.android.ui.components;

import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.SolidColor;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.graphics.vector.ImageVector$Builder;
import androidx.compose.ui.graphics.vector.ImageVector$Builder$GroupParams;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.graphics.vector.VectorPath;
import androidx.compose.ui.internal.InlineClassHelperKt;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * Path helpers for the app's stroke icons. Every shape is drawn in the icon's 24-unit viewport
 * coordinates.
 */
public abstract class XIconsKt {

    /**
     * Shared by every path strokeIcon builds, so all these icons stroke in black.
     */
    public static final SolidColor strokeBrush = new SolidColor(Color.Black);

    // Full circle as a closed sub-path.
    public static final void _access$circle(
            final PathBuilder path, final float cx, final float cy, final float r) {
        // A 360 degree sweep gives four 90 degree curves. forceMoveTo starts a new sub-path at (cx
        // + r, cy).
        arcSegment(path, cx, cy, r, 0.0F, 360.0F, true);
        path.close();
    }

    // Rounded rectangle with quadratic corners of radius r.
    public static final void _access$roundRect(
            final PathBuilder path, final float x, final float y, final float w, final float h, final float r) {
        // The path starts on the top edge just past the corner. If r exceeds w/2 or h/2, the
        // straight edges run backwards. Example: x=2, y=2, w=20, h=20, r=4 gives a top edge from
        // (6,2) to (18,2) and a corner ending at (22,6).
        final float startX = x + r;
        path.moveTo(startX, y);
        final float right = w + x;
        final float innerRight = right - r;
        path.lineTo(innerRight, y);
        final float innerTop = y + r;
        path.quadTo(right, y, right, innerTop);
        final float bottom = h + y;
        final float innerBottom = bottom - r;
        path.lineTo(right, innerBottom);
        path.quadTo(right, bottom, innerRight, bottom);
        path.lineTo(startX, bottom);
        path.quadTo(x, bottom, x, innerBottom);
        path.lineTo(x, innerTop);
        path.quadTo(x, y, startX, y);
        path.close();
    }

    // 24x24 icon made of a single stroked path (round caps and joins) built by content.
    public static final ImageVector _access$strokeIcon(
            final String name, final float strokeWidth, final Function1 content) {
        // Size and viewport are both 24, so path coordinates map one to one onto dp.
        final ImageVector$Builder builder =
                new ImageVector$Builder(name, 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 224);
        final PathBuilder path = new PathBuilder();
        // content only appends to the local path. The builder is untouched until the path is added
        // below.
        content.invoke(path);
        if (builder.isConsumed) {
            InlineClassHelperKt.throwIllegalStateException(
                    "ImageVector.Builder is single use, create a new instance to create a new ImageVector");
        }
        // The path goes into the last entry of the builder's group list, which is the root group
        // when no group was pushed.
        final ArrayList nodes = builder.nodes;
        // fill type NonZero, no fill, cap Round (1), join Round (1), miter 4
        ((ImageVector$Builder$GroupParams) nodes.get(nodes.size() - 1)).children
                .add(new VectorPath("", path._nodes, 0, null, 1.0F, strokeBrush, 1.0F, strokeWidth, 1, 1, 4.0F,
                        0.0F, 1.0F, 0.0F));
        return builder.build();
    }

    /**
     * Approximate a circular arc from {@code startAngle} to {@code startAngle + sweep}
     * (degrees) as a sequence of curve-to segments appended to {@code path}, using the
     * standard 4/3·tan(Δθ/4) cubic-Bézier arc approximation. When {@code forceMoveTo}
     * is true the first point is a moveTo, so callers can either continue an existing
     * sub-path or start a fresh one.
     */
    public static final void arcSegment(
            final PathBuilder path, final float cx, final float cy, final float r,
            final float startAngle, final float sweep, final boolean forceMoveTo) {
        // Each curve spans at most 90 degrees. A sweep of 100 gives 2 segments of 50, and a sweep
        // of 360 gives 4. max() keeps a zero sweep at one segment, so step never divides by zero.
        final int segments = Math.max(1, (int) (float) Math.ceil(Math.abs(sweep) / 90f));
        final float step = sweep / segments;
        double a = Math.toRadians(startAngle);
        for (int i = 0; i < segments; i++) {
            final double a2 = Math.toRadians((i + 1) * step + startAngle);
            // Handle length factor. For a 90 degree step it is about 0.5523.
            final double h = 4.0 / 3.0 * Math.tan((a2 - a) / 4.0);
            // Angles start at +x and turn toward +y. With y pointing down on screen, a positive
            // sweep runs clockwise.
            final float x1 = (float) (cx + r * Math.cos(a));
            final float y1 = (float) (cy + r * Math.sin(a));
            final float x2 = (float) (cx + r * Math.cos(a2));
            final float y2 = (float) (cy + r * Math.sin(a2));
            // Without a moveTo the curve starts from the path's current point, which must already
            // sit at the arc's start.
            if (i == 0 && forceMoveTo) {
                path.moveTo(x1, y1);
            }
            // (-sin, cos) is the tangent at each end, so the arc leaves and enters along the
            // circle.
            path.curveTo(
                    (float) (x1 - h * r * Math.sin(a)),
                    (float) (y1 + h * r * Math.cos(a)),
                    (float) (x2 + h * r * Math.sin(a2)),
                    (float) (y2 - h * r * Math.cos(a2)),
                    x2,
                    y2);
            // Each segment starts at exactly the angle where the previous one ended.
            a = a2;
        }
    }
}
