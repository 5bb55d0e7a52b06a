package io.nautilus.android.viewmodel

/** Order of the nodes list: as the config lists them, by delay (untested last), or by name. */
enum class SortMode {
    DEFAULT,
    DELAY_ASC,
    NAME_ASC,
}
