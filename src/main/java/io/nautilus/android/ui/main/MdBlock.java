package io.nautilus.android.ui.main;

// Parsed markdown, block level.
public interface MdBlock {
}
