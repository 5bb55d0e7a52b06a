package io.nautilus.android.ui.theme;

import androidx.compose.ui.graphics.Color;

/** Nautilus semantic colour tokens; the active set is provided through [LocalNautilusColors]. */
public final class NautilusColors {
  /**
   * The flag takes part in equals and hashCode, so two sets with identical colours but different
   * flags are unequal.
   */
  public final boolean dark;
  /**
   * Every colour field holds the packed long value of a Compose Color, not a plain ARGB integer.
   * The packing also carries the colour space, and equality, hashing and printing all work on that
   * packed form.
   */
  public final long bg0;
  public final long bg1;
  public final long bg2;
  public final long bg3;
  public final long bg4;
  public final long bg5;
  public final long line1;
  public final long line2;
  public final long line3;
  public final long fg0;
  public final long fg1;
  public final long fg2;
  public final long fg3;
  public final long fg4;
  public final long accent;
  public final long accentFill;
  public final long accentSoft;
  public final long accentGlow;
  public final long accentInk;
  public final long onAccentFill;
  public final long brandMarkFill;
  public final long onBrandMarkFill;
  public final long cyan;
  public final long magenta;
  public final long orange;
  public final long red;
  public final long green;
  public final long orbInner1;
  public final long orbInner2;
  public final long orbIdle1;
  public final long orbIdle2;
  public final long onOrbWarm;
  public final long inputBg;
  public final long inputBd;
  public final long cardSunken;
  public final long surfaceInset;

  /**
   * Thirty-six colour parameters of the same type follow the flag and are passed by position. A
   * swapped pair therefore compiles and silently shows the wrong colour. Adding or removing a
   * token means changing the fields, this constructor, equals, hashCode, toString and both
   * palettes together.
   */
  public NautilusColors(
      boolean dark,
      long bg0,
      long bg1,
      long bg2,
      long bg3,
      long bg4,
      long bg5,
      long line1,
      long line2,
      long line3,
      long fg0,
      long fg1,
      long fg2,
      long fg3,
      long fg4,
      long accent,
      long accentFill,
      long accentSoft,
      long accentGlow,
      long accentInk,
      long onAccentFill,
      long brandMarkFill,
      long onBrandMarkFill,
      long cyan,
      long magenta,
      long orange,
      long red,
      long green,
      long orbInner1,
      long orbInner2,
      long orbIdle1,
      long orbIdle2,
      long onOrbWarm,
      long inputBg,
      long inputBd,
      long cardSunken,
      long surfaceInset) {
    this.dark = dark;
    this.bg0 = bg0;
    this.bg1 = bg1;
    this.bg2 = bg2;
    this.bg3 = bg3;
    this.bg4 = bg4;
    this.bg5 = bg5;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.fg0 = fg0;
    this.fg1 = fg1;
    this.fg2 = fg2;
    this.fg3 = fg3;
    this.fg4 = fg4;
    this.accent = accent;
    this.accentFill = accentFill;
    this.accentSoft = accentSoft;
    this.accentGlow = accentGlow;
    this.accentInk = accentInk;
    this.onAccentFill = onAccentFill;
    this.brandMarkFill = brandMarkFill;
    this.onBrandMarkFill = onBrandMarkFill;
    this.cyan = cyan;
    this.magenta = magenta;
    this.orange = orange;
    this.red = red;
    this.green = green;
    this.orbInner1 = orbInner1;
    this.orbInner2 = orbInner2;
    this.orbIdle1 = orbIdle1;
    this.orbIdle2 = orbIdle2;
    this.onOrbWarm = onOrbWarm;
    this.inputBg = inputBg;
    this.inputBd = inputBd;
    this.cardSunken = cardSunken;
    this.surfaceInset = surfaceInset;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof NautilusColors)) return false;
    NautilusColors that = (NautilusColors) other;
    // Colours are compared by their exact packed value. The same visible colour held in a
    // different colour space counts as different, and so does a one-step difference in any
    // channel. The order of the checks only affects how early a mismatch stops evaluation, not the
    // result.
    return this.dark == that.dark
        && Color.equals_impl0(this.bg0, that.bg0)
        && Color.equals_impl0(this.bg1, that.bg1)
        && Color.equals_impl0(this.bg2, that.bg2)
        && Color.equals_impl0(this.bg3, that.bg3)
        && Color.equals_impl0(this.bg4, that.bg4)
        && Color.equals_impl0(this.bg5, that.bg5)
        && Color.equals_impl0(this.line1, that.line1)
        && Color.equals_impl0(this.line2, that.line2)
        && Color.equals_impl0(this.line3, that.line3)
        && Color.equals_impl0(this.fg0, that.fg0)
        && Color.equals_impl0(this.fg1, that.fg1)
        && Color.equals_impl0(this.fg2, that.fg2)
        && Color.equals_impl0(this.fg3, that.fg3)
        && Color.equals_impl0(this.fg4, that.fg4)
        && Color.equals_impl0(this.accent, that.accent)
        && Color.equals_impl0(this.accentFill, that.accentFill)
        && Color.equals_impl0(this.accentSoft, that.accentSoft)
        && Color.equals_impl0(this.accentGlow, that.accentGlow)
        && Color.equals_impl0(this.accentInk, that.accentInk)
        && Color.equals_impl0(this.onAccentFill, that.onAccentFill)
        && Color.equals_impl0(this.brandMarkFill, that.brandMarkFill)
        && Color.equals_impl0(this.onBrandMarkFill, that.onBrandMarkFill)
        && Color.equals_impl0(this.cyan, that.cyan)
        && Color.equals_impl0(this.magenta, that.magenta)
        && Color.equals_impl0(this.orange, that.orange)
        && Color.equals_impl0(this.red, that.red)
        && Color.equals_impl0(this.green, that.green)
        && Color.equals_impl0(this.orbInner1, that.orbInner1)
        && Color.equals_impl0(this.orbInner2, that.orbInner2)
        && Color.equals_impl0(this.orbIdle1, that.orbIdle1)
        && Color.equals_impl0(this.orbIdle2, that.orbIdle2)
        && Color.equals_impl0(this.onOrbWarm, that.onOrbWarm)
        && Color.equals_impl0(this.inputBg, that.inputBg)
        && Color.equals_impl0(this.inputBd, that.inputBd)
        && Color.equals_impl0(this.cardSunken, that.cardSunken)
        && Color.equals_impl0(this.surfaceInset, that.surfaceInset);
  }

  @Override
  public int hashCode() {
    // Hashes the same raw longs that equals compares, so equal sets always get equal hashes.
    // Long.hashCode XORs the high and low 32 bits of each value, so every bit of the packed
    // colour, including the colour-space part, affects the result. Int overflow in the
    // multiply-by-31 chain wraps around, which is expected and harmless. Changing the field order
    // changes hash values but not correctness.
    int result = Boolean.hashCode(dark);
    result = 31 * result + Long.hashCode(bg0);
    result = 31 * result + Long.hashCode(bg1);
    result = 31 * result + Long.hashCode(bg2);
    result = 31 * result + Long.hashCode(bg3);
    result = 31 * result + Long.hashCode(bg4);
    result = 31 * result + Long.hashCode(bg5);
    result = 31 * result + Long.hashCode(line1);
    result = 31 * result + Long.hashCode(line2);
    result = 31 * result + Long.hashCode(line3);
    result = 31 * result + Long.hashCode(fg0);
    result = 31 * result + Long.hashCode(fg1);
    result = 31 * result + Long.hashCode(fg2);
    result = 31 * result + Long.hashCode(fg3);
    result = 31 * result + Long.hashCode(fg4);
    result = 31 * result + Long.hashCode(accent);
    result = 31 * result + Long.hashCode(accentFill);
    result = 31 * result + Long.hashCode(accentSoft);
    result = 31 * result + Long.hashCode(accentGlow);
    result = 31 * result + Long.hashCode(accentInk);
    result = 31 * result + Long.hashCode(onAccentFill);
    result = 31 * result + Long.hashCode(brandMarkFill);
    result = 31 * result + Long.hashCode(onBrandMarkFill);
    result = 31 * result + Long.hashCode(cyan);
    result = 31 * result + Long.hashCode(magenta);
    result = 31 * result + Long.hashCode(orange);
    result = 31 * result + Long.hashCode(red);
    result = 31 * result + Long.hashCode(green);
    result = 31 * result + Long.hashCode(orbInner1);
    result = 31 * result + Long.hashCode(orbInner2);
    result = 31 * result + Long.hashCode(orbIdle1);
    result = 31 * result + Long.hashCode(orbIdle2);
    result = 31 * result + Long.hashCode(onOrbWarm);
    result = 31 * result + Long.hashCode(inputBg);
    result = 31 * result + Long.hashCode(inputBd);
    result = 31 * result + Long.hashCode(cardSunken);
    result = 31 * result + Long.hashCode(surfaceInset);
    return result;
  }

  @Override
  public String toString() {
    // Each colour goes through Color's own formatting, so the output shows channel values and
    // colour space instead of the packed long, which is unreadable on its own.
    String bg0Text = Color.toString_impl(bg0);
    String bg1Text = Color.toString_impl(bg1);
    String bg2Text = Color.toString_impl(bg2);
    String bg3Text = Color.toString_impl(bg3);
    String bg4Text = Color.toString_impl(bg4);
    String bg5Text = Color.toString_impl(bg5);
    String line1Text = Color.toString_impl(line1);
    String line2Text = Color.toString_impl(line2);
    String line3Text = Color.toString_impl(line3);
    String fg0Text = Color.toString_impl(fg0);
    String fg1Text = Color.toString_impl(fg1);
    String fg2Text = Color.toString_impl(fg2);
    String fg3Text = Color.toString_impl(fg3);
    String fg4Text = Color.toString_impl(fg4);
    String accentText = Color.toString_impl(accent);
    String accentFillText = Color.toString_impl(accentFill);
    String accentSoftText = Color.toString_impl(accentSoft);
    String accentGlowText = Color.toString_impl(accentGlow);
    String accentInkText = Color.toString_impl(accentInk);
    String onAccentFillText = Color.toString_impl(onAccentFill);
    String brandMarkFillText = Color.toString_impl(brandMarkFill);
    String onBrandMarkFillText = Color.toString_impl(onBrandMarkFill);
    String cyanText = Color.toString_impl(cyan);
    String magentaText = Color.toString_impl(magenta);
    String orangeText = Color.toString_impl(orange);
    String redText = Color.toString_impl(red);
    String greenText = Color.toString_impl(green);
    String orbInner1Text = Color.toString_impl(orbInner1);
    String orbInner2Text = Color.toString_impl(orbInner2);
    String orbIdle1Text = Color.toString_impl(orbIdle1);
    String orbIdle2Text = Color.toString_impl(orbIdle2);
    String onOrbWarmText = Color.toString_impl(onOrbWarm);
    String inputBgText = Color.toString_impl(inputBg);
    String inputBdText = Color.toString_impl(inputBd);
    String cardSunkenText = Color.toString_impl(cardSunken);
    String surfaceInsetText = Color.toString_impl(surfaceInset);
    // Fields are printed in constructor order, so a logged line can be matched against the
    // parameter list one position at a time.
    StringBuilder sb = new StringBuilder("NautilusColors(dark=").append(dark).append(", bg0=").append(bg0Text);
    sb.append(", bg1=").append(bg1Text).append(", bg2=").append(bg2Text).append(", bg3=").append(bg3Text);
    sb.append(", bg4=").append(bg4Text).append(", bg5=").append(bg5Text).append(", line1=").append(line1Text);
    sb.append(", line2=").append(line2Text).append(", line3=").append(line3Text).append(", fg0=").append(fg0Text);
    sb.append(", fg1=").append(fg1Text).append(", fg2=").append(fg2Text).append(", fg3=").append(fg3Text);
    sb.append(", fg4=").append(fg4Text).append(", accent=").append(accentText).append(", accentFill=").append(accentFillText);
    sb.append(", accentSoft=").append(accentSoftText).append(", accentGlow=").append(accentGlowText).append(", accentInk=").append(accentInkText);
    sb.append(", onAccentFill=").append(onAccentFillText).append(", brandMarkFill=").append(brandMarkFillText).append(", onBrandMarkFill=").append(onBrandMarkFillText);
    sb.append(", cyan=").append(cyanText).append(", magenta=").append(magentaText).append(", orange=").append(orangeText);
    sb.append(", red=").append(redText).append(", green=").append(greenText).append(", orbInner1=").append(orbInner1Text);
    sb.append(", orbInner2=").append(orbInner2Text).append(", orbIdle1=").append(orbIdle1Text).append(", orbIdle2=").append(orbIdle2Text);
    sb.append(", onOrbWarm=").append(onOrbWarmText).append(", inputBg=").append(inputBgText).append(", inputBd=").append(inputBdText);
    sb.append(", cardSunken=").append(cardSunkenText).append(", surfaceInset=").append(surfaceInsetText).append(")");
    return sb.toString();
  }
}
