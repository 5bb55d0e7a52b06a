/*
 * Implements one zero-argument function whose result depends on the kind given at construction;
 * each invoke call reruns that kind's branch. Kind 0 returns the current time, and some kinds fail
 * because a composition local is absent. The rest return fixed defaults, fresh UUIDs, list
 * serializers, a new ReconnectState, a random jitter value or stroke icons from XIconsKt. Random
 * and newly created results differ per call, while constant branches repeat.
 */
package io.nautilus.android.client.log;

import androidx.compose.runtime.DynamicProvidableCompositionLocal;
import androidx.compose.runtime.StaticProvidableCompositionLocal;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.platform.InspectionModeKt;
import androidx.compose.ui.platform.PlatformTextInputModifierNodeKt;
import androidx.compose.ui.window.AndroidPopup_androidKt;
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner;

import io.nautilus.android.client.panel.realtime.ReconnectState;
import io.nautilus.android.di.SettingsModuleKt$$ExternalSyntheticLambda0;
import io.nautilus.android.ui.components.PrimitivesKt;
import io.nautilus.android.ui.components.XIcons$$ExternalSyntheticLambda71;
import io.nautilus.android.ui.components.XIconsKt;

import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.random.AbstractPlatformRandom;
import kotlin.random.Random;

import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.StringSerializer;

/**
 * 一组无参 lambda 体，按 kind 选择；kind 0 是 {@link AppLog} 的时钟（当前 epoch ms）。
 */
public final class Function0Dispatcher implements Function0 {
    /**
     * Selects the branch of invoke and is fixed per instance.
     */
    public final int kind;

    public Function0Dispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Current wall-clock time in epoch milliseconds, boxed as a Long.
            case 0:
                return Long.valueOf(System.currentTimeMillis());
            // Kinds 1 to 8 never return a value: each reports a missing composition local, and the
            // throw null after the call raises a NullPointerException if that call returns.
            case 1:
                CompositionLocalsKt.noLocalProvidedFor("LocalFontLoader");
                throw null;
            case 2:
                CompositionLocalsKt.noLocalProvidedFor("LocalHapticFeedback");
                throw null;
            case 3:
                CompositionLocalsKt.noLocalProvidedFor("LocalInputManager");
                throw null;
            case 4:
                CompositionLocalsKt.noLocalProvidedFor("LocalLayoutDirection");
                throw null;
            case 5:
                CompositionLocalsKt.noLocalProvidedFor("LocalProvidableLocaleList");
                throw null;
            case 6:
                CompositionLocalsKt.noLocalProvidedFor("LocalTextToolbar");
                throw null;
            case 7:
                CompositionLocalsKt.noLocalProvidedFor("LocalUriHandler");
                throw null;
            case 8:
                CompositionLocalsKt.noLocalProvidedFor("LocalViewConfiguration");
                throw null;
            case 9:
                // Kinds 9, 10, 12, 13 and 16 return fixed defaults: false, null, the tag string
                // DEFAULT_TEST_TAG, false and null respectively.
                StaticProvidableCompositionLocal staticProvidableCompositionLocal = InspectionModeKt.LocalInspectionMode;
                return Boolean.FALSE;
            case 10:
                StaticProvidableCompositionLocal staticProvidableCompositionLocal2 = PlatformTextInputModifierNodeKt.LocalChainedPlatformTextInputInterceptor;
                return null;
            case 11:
                // Kinds 11 and 14 both return a new random UUID on every call.
                return UUID.randomUUID();
            case 12:
                DynamicProvidableCompositionLocal dynamicProvidableCompositionLocal = AndroidPopup_androidKt.LocalPopupTestTag;
                return "DEFAULT_TEST_TAG";
            case 13:
                DynamicProvidableCompositionLocal dynamicProvidableCompositionLocal2 = AndroidPopup_androidKt.LocalPopupTestTag;
                return Boolean.FALSE;
            case 14:
                return UUID.randomUUID();
            case 15:
                // Kinds 15 and 17 always throw an IllegalStateException naming the absent local.
                throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
            case 16:
                DynamicProvidableCompositionLocal dynamicProvidableCompositionLocal3 = LocalNavigationEventDispatcherOwner.LocalNavigationEventDispatcherOwner;
                return null;
            case 17:
                throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
            case 18:
                // Kinds 18 and 21 return new list serializers, for strings and for ints.
                return new ArrayListSerializer(StringSerializer.INSTANCE);
            case 19:
                // Each call creates a separate ReconnectState.
                return new ReconnectState();
            case 20: {
                // 均匀随机抖动，取值范围 [-0.2, 0.2)
                AbstractPlatformRandom abstractPlatformRandom = Random.defaultRandom;
                AbstractPlatformRandom random = Random.defaultRandom;
                random.getClass();
                double jitter;
                // Because 0.4 is finite, this test is false and the value always comes from the
                // else branch.
                if (Double.isInfinite(0.4) && Math.abs(-0.2) <= Double.MAX_VALUE
                        && Math.abs(0.2) <= Double.MAX_VALUE) {
                    double half = random.getImpl().nextDouble() * 0.2;
                    jitter = -0.2 + half + half;
                } else {
                    // Scales a uniform draw in [0, 1) onto the range: a draw of 0.75 gives -0.2 +
                    // 0.3 = 0.1.
                    jitter = -0.2 + random.getImpl().nextDouble() * 0.4;
                }
                // Rounding can make the sum reach 0.2; such a result is replaced by the largest
                // double below 0.2, keeping the bound exclusive.
                return jitter >= 0.2 ? Math.nextAfter(0.2, Double.NEGATIVE_INFINITY) : jitter;
            }
            case 21:
                return new ArrayListSerializer(IntSerializer.INSTANCE);
            case 22:
                List list = PrimitivesKt.ModeOptions;
                // Kind 22 returns Unit and produces no value.
                return Unit.INSTANCE;
            case 23:
                // Kinds 23 to 28 and the default build stroke icons by name, each with a stroke
                // width of 2.0 or 1.8 and a lambda argument.
                return XIconsKt._access$strokeIcon("power", 2.0f, new XIcons$$ExternalSyntheticLambda71(17));
            case 24:
                return XIconsKt._access$strokeIcon("external", 2.0f, new SettingsModuleKt$$ExternalSyntheticLambda0(23));
            case 25:
                return XIconsKt._access$strokeIcon("alert", 1.8f, new XIcons$$ExternalSyntheticLambda71(15));
            case 26:
                return XIconsKt._access$strokeIcon("refresh", 2.0f, new XIcons$$ExternalSyntheticLambda71(16));
            case 27:
                return XIconsKt._access$strokeIcon("logout", 1.8f, new XIcons$$ExternalSyntheticLambda71(5));
            case 28:
                return XIconsKt._access$strokeIcon("plus", 2.0f, new XIcons$$ExternalSyntheticLambda71(18));
            // Any kind outside 0 to 28, negatives included, gives the pause icon.
            default:
                return XIconsKt._access$strokeIcon("pause", 1.8f, new SettingsModuleKt$$ExternalSyntheticLambda0(22));
        }
    }
}
