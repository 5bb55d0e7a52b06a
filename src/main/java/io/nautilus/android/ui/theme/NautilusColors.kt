package io.nautilus.android.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** Nautilus semantic colour tokens; the active set is provided through [LocalNautilusColors]. */
data class NautilusColors(
    /**
     * The flag takes part in equals and hashCode, so two sets with identical colours but different
     * flags are unequal.
     */
    val dark: Boolean,
    val bg0: Color,
    val bg1: Color,
    val bg2: Color,
    val bg3: Color,
    val bg4: Color,
    val bg5: Color,
    val line1: Color,
    val line2: Color,
    val line3: Color,
    val fg0: Color,
    val fg1: Color,
    val fg2: Color,
    val fg3: Color,
    val fg4: Color,
    val accent: Color,
    val accentFill: Color,
    val accentSoft: Color,
    val accentGlow: Color,
    val accentInk: Color,
    val onAccentFill: Color,
    val brandMarkFill: Color,
    val onBrandMarkFill: Color,
    val cyan: Color,
    val magenta: Color,
    val orange: Color,
    val red: Color,
    val green: Color,
    val orbInner1: Color,
    val orbInner2: Color,
    val orbIdle1: Color,
    val orbIdle2: Color,
    val onOrbWarm: Color,
    val inputBg: Color,
    val inputBd: Color,
    val cardSunken: Color,
    val surfaceInset: Color,
)

/**
 * Arguments follow the constructor order exactly, and nothing checks that each value reaches the
 * intended token. Some tokens share a value, for example accentInk and
 * onAccentFill, but they remain separate fields, so changing one leaves the other untouched.
 */
val NautilusDarkColors = NautilusColors(
    true,
    Color(4278650891L),
    Color(4278914322L),
    Color(4279309339L),
    Color(4279638563L),
    Color(4280099376L),
    Color(4280691773L),
    Color(268435455),
    Color(402653183),
    Color(620756991),
    Color(4294178296L),
    Color(4291415769L),
    Color(4286613664L),
    Color(4284113272L),
    Color(4282205016L),
    Color(4290314076L),
    Color(4287881288L),
    Color(616103772),
    Color(1505296220),
    Color(4278916357L),
    Color(4278916357L),
    Color(4278849287L),
    Color(4290314076L),
    Color(4284277247L),
    Color(4294925521L),
    Color(4294947932L),
    Color(4294928488L),
    Color(4282835857L),
    Color(4280233992L),
    Color(4278850564L),
    Color(4279638563L),
    Color(4278914322L),
    Color(4290314076L),
    Color(4279901995L),
    Color(620756991),
    Color(4278914322L),
    Color(4279309339L),
)

/**
 * Uses the same positional order as the dark set. The twenty-second colour, onBrandMarkFill, is
 * the library constant Color.White instead of a literal.
 */
val NautilusLightColors = NautilusColors(
    false,
    Color(4293389041L),
    Color(4294178298L),
    Color(4293718006L),
    Color(4294967295L),
    Color(4293586677L),
    Color(4292731628L),
    Color(303110189),
    Color(521213997),
    Color(940644397),
    Color(4278980633L),
    Color(4281679183L),
    Color(4284113784L),
    Color(4285232006L),
    Color(4290165963L),
    Color(4282417152L),
    Color(4286567214L),
    Color(609395466),
    Color(1031787310),
    Color(4294180848L),
    Color(4279182339L),
    Color(4281310788L),
    Color.White,
    Color(4279603901L),
    Color(4290655386L),
    Color(4291066650L),
    Color(4291968060L),
    Color(4280261726L),
    Color(4292474302L),
    Color(4293917660L),
    Color(4293520885L),
    Color(4294375676L),
    Color(4279987755L),
    Color(4294967295L),
    Color(772872237),
    Color(4294967295L),
    Color(4294375676L),
)

// A static local makes a change of provided palette recompose everything below the provider
// instead of only its readers, which suits a value that rarely changes. Without a provider,
// readers get the light palette whatever the system theme. The lambda is evaluated only when
// that default is actually needed.
val LocalNautilusColors = staticCompositionLocalOf { NautilusLightColors }
