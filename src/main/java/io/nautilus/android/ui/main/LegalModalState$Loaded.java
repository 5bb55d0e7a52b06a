package io.nautilus.android.ui.main;

import java.util.ArrayList;

// Markdown parsed, ready to render.
public final class LegalModalState$Loaded implements LegalModalState {
    /**
     * Blocks are in render order. Equality and hash follow the list contents, so changing the list
     * later changes both.
     */
    public final ArrayList blocks;

    public LegalModalState$Loaded(final ArrayList blocks) {
        this.blocks = blocks;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof LegalModalState$Loaded)) return false;
        return blocks.equals(((LegalModalState$Loaded) o).blocks);
    }

    @Override
    public final int hashCode() {
        return blocks.hashCode();
    }

    @Override
    public final String toString() {
        return "Loaded(blocks=" + blocks + ")";
    }
}
