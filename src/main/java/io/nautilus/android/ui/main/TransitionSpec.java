package io.nautilus.android.ui.main;

// One full-screen transition's content + how long it holds. [kicker] is a plain string,
// [title] and [sub] are string resources.
public final class TransitionSpec {
    public final String kicker;

    public final int title;

    public final int sub;

    /**
     * How long the transition holds, in milliseconds.
     */
    public final long durationMs;

    /**
     * The parameter order differs from the field order: kicker comes last here.
     */
    public TransitionSpec(
            final int title,
            final int sub,
            final long durationMs,
            final String kicker
    ) {
        this.kicker = kicker;
        this.title = title;
        this.sub = sub;
        this.durationMs = durationMs;
    }
}
