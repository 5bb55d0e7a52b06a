package io.nautilus.android.ui.theme;

import androidx.compose.runtime.StaticProvidableCompositionLocal;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;

/** Dark and light Nautilus palettes and the composition local that carries the active one. */
public abstract class NautilusColorsKt {
  /**
   * Arguments follow the constructor order exactly, and nothing checks that each value reaches the
   * intended token. Literals above the int range carry an L suffix and use the Long overload of
   * Color; smaller ones use the Int overload. Some tokens share a value, for example accentInk and
   * onAccentFill, but they remain separate fields, so changing one leaves the other untouched.
   */
  public static final NautilusColors NautilusDarkColors = new NautilusColors(
    true,
    ColorKt.Color(4278650891L),
    ColorKt.Color(4278914322L),
    ColorKt.Color(4279309339L),
    ColorKt.Color(4279638563L),
    ColorKt.Color(4280099376L),
    ColorKt.Color(4280691773L),
    ColorKt.Color(268435455),
    ColorKt.Color(402653183),
    ColorKt.Color(620756991),
    ColorKt.Color(4294178296L),
    ColorKt.Color(4291415769L),
    ColorKt.Color(4286613664L),
    ColorKt.Color(4284113272L),
    ColorKt.Color(4282205016L),
    ColorKt.Color(4290314076L),
    ColorKt.Color(4287881288L),
    ColorKt.Color(616103772),
    ColorKt.Color(1505296220),
    ColorKt.Color(4278916357L),
    ColorKt.Color(4278916357L),
    ColorKt.Color(4278849287L),
    ColorKt.Color(4290314076L),
    ColorKt.Color(4284277247L),
    ColorKt.Color(4294925521L),
    ColorKt.Color(4294947932L),
    ColorKt.Color(4294928488L),
    ColorKt.Color(4282835857L),
    ColorKt.Color(4280233992L),
    ColorKt.Color(4278850564L),
    ColorKt.Color(4279638563L),
    ColorKt.Color(4278914322L),
    ColorKt.Color(4290314076L),
    ColorKt.Color(4279901995L),
    ColorKt.Color(620756991),
    ColorKt.Color(4278914322L),
    ColorKt.Color(4279309339L));
  /**
   * Uses the same positional order as the dark set. The twenty-second colour, onBrandMarkFill, is
   * the library constant Color.White instead of a literal.
   */
  public static final NautilusColors NautilusLightColors = new NautilusColors(false, ColorKt.Color(4293389041L), ColorKt.Color(4294178298L), ColorKt.Color(4293718006L), ColorKt.Color(4294967295L), ColorKt.Color(4293586677L), ColorKt.Color(4292731628L), ColorKt.Color(303110189), ColorKt.Color(521213997), ColorKt.Color(940644397), ColorKt.Color(4278980633L), ColorKt.Color(4281679183L), ColorKt.Color(4284113784L), ColorKt.Color(4285232006L), ColorKt.Color(4290165963L), ColorKt.Color(4282417152L), ColorKt.Color(4286567214L), ColorKt.Color(609395466), ColorKt.Color(1031787310), ColorKt.Color(4294180848L), ColorKt.Color(4279182339L), ColorKt.Color(4281310788L), Color.White, ColorKt.Color(4279603901L), ColorKt.Color(4290655386L), ColorKt.Color(4291066650L), ColorKt.Color(4291968060L), ColorKt.Color(4280261726L), ColorKt.Color(4292474302L), ColorKt.Color(4293917660L), ColorKt.Color(4293520885L), ColorKt.Color(4294375676L), ColorKt.Color(4279987755L), ColorKt.Color(4294967295L), ColorKt.Color(772872237), ColorKt.Color(4294967295L), ColorKt.Color(4294375676L));
  public static final StaticProvidableCompositionLocal LocalNautilusColors;

  static {
    // A static local makes a change of provided palette recompose everything below the provider
    // instead of only its readers, which suits a value that rarely changes. Without a provider,
    // readers get the light palette whatever the system theme. The lambda is evaluated only when
    // that default is actually needed.
    LocalNautilusColors = new StaticProvidableCompositionLocal(() -> NautilusLightColors);
  }
}
