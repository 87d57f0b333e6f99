package cn.lormenia.datarecovery.ui.home;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import cn.lormenia.datarecovery.core.device.AndroidDeviceInfo;
import cn.lormenia.datarecovery.data.home.HomeContentProjectDto;
import cn.lormenia.datarecovery.ui.theme.ColorKt;

import coil.compose.AsyncImagePainter;
import coil.compose.SubcomposeAsyncImageKt;
import coil.compose.SubcomposeAsyncImageScope;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds HomeScreen's composable lambdas as static instances, created once for the process.
 */
public final class ComposableSingletons$HomeScreenKt {
    public static final ComposableSingletons$HomeScreenKt INSTANCE = new ComposableSingletons$HomeScreenKt();

    /**
     * 1067826534 is this lambda's group key. The same number is passed to traceEventStart.
     */
    private static Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit> lambda$1067826534 = (Function4) ComposableLambdaKt.composableLambdaInstance(1067826534, false, (Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit>) ComposableSingletons$HomeScreenKt::lambda_1067826534$lambda$0);

    private static Function2<Composer, Integer, Unit> lambda$1839130753 = (Function2) ComposableLambdaKt.composableLambdaInstance(1839130753, false, (Function2<Composer, Integer, Unit>) ComposableSingletons$HomeScreenKt::lambda_1839130753$lambda$3);

    private ComposableSingletons$HomeScreenKt() {
    }

    static final Unit lambda_1067826534$lambda$0(SubcomposeAsyncImageScope SubcomposeAsyncImage, AsyncImagePainter.State.Success it, Composer composer, int i) {
        Intrinsics.checkNotNullParameter(SubcomposeAsyncImage, "$this$SubcomposeAsyncImage");
        Intrinsics.checkNotNullParameter(it, "it");
        ComposerKt.sourceInformation(composer, "CN(it)552@19060L29:HomeScreen.kt#8ustjh");
        // Bits 1-2 of i carry the receiver's change state. When they are zero, the composer is
        // asked here: 4 means changed, 2 means unchanged.
        if ((i & 6) == 0) {
            i = (composer.changed(SubcomposeAsyncImage) ? 4 : 2) | i;
        }
        // The body is skipped only when the masked flags equal 130 (0x82), meaning the receiver is
        // unchanged and bit 0x80 is set.
        if (composer.shouldExecute((i & 0x83) != 130, i & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1067826534, i, -1, "cn.lormenia.datarecovery.ui.home.ComposableSingletons$HomeScreenKt.lambda$1067826534.<anonymous> (HomeScreen.kt:552)");
            }
            // 255 sets the low eight default bits, so the null and 0 arguments before it are
            // replaced by the callee's defaults.
            SubcomposeAsyncImageKt.SubcomposeAsyncImageContent(SubcomposeAsyncImage, null, null, null, null, null, 0.0F, null, false, composer, i & 0xe, 255);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    static final Unit lambda_1839130753$lambda$3(Composer composer, int i) {
        ComposerKt.sourceInformation(composer, "C606@20708L2,586@19848L872:HomeScreen.kt#8ustjh");
        // Takes no parameters, so it skips only when the low two bits equal 2.
        if (composer.shouldExecute((i & 3) != 2, i & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1839130753, i, -1, "cn.lormenia.datarecovery.ui.home.ComposableSingletons$HomeScreenKt.lambda$1839130753.<anonymous> (HomeScreen.kt:586)");
            }
            // Fixed sample data. The trailing ints are default masks: 96 (bits 5 and 6) defaults
            // imageUrl and project, and 112 also defaults subtitle, so its null becomes "".
            AndroidDeviceInfo info = new AndroidDeviceInfo("android-preview", "preview", "Android", "Android 设备", "Android 16", "200GB", "455GB", null, 128, null);
            HomeUiState state = new HomeUiState(false, null, null, null, CollectionsKt.listOf(new HomeCardUi[]{new HomeCardUi("restore-preview-0", "微", ColorKt.getWeChatGreen(), "微信恢复", "一键找回数据", null, null, 96, null), new HomeCardUi("restore-preview-1", "Q", ColorKt.getBluePrimary(), "QQ恢复", "数据一键复原", null, null, 96, null)}), CollectionsKt.listOf(new HomeCardUi("self-preview-0", "友", ColorKt.getBluePrimary(), "好友恢复", null, null, null, 112, null)), null, null, 206, null);
            ComposerKt.sourceInformationMarkerStart(composer, -2121844477, "CC(remember):HomeScreen.kt#9igjgp");
            Object remembered = composer.rememberedValue();
            // The click handler is created on first composition and then reused, so recompositions
            // pass the same instance.
            if (remembered == Composer.Companion.getEmpty()) {
                remembered = (Function1<HomeContentProjectDto, Unit>) ComposableSingletons$HomeScreenKt::lambda_1839130753$lambda$3$lambda$2$lambda$1;
                composer.updateRememberedValue(remembered);
            }
            Function1 onProjectClick = (Function1) remembered;
            ComposerKt.sourceInformationMarkerEnd(composer);
            // 384 sets the change bits of the third argument, the remembered handler. 8 marks the
            // fourth argument as defaulted, so its null is replaced.
            HomeScreenKt.HomeScreenContent(info, state, onProjectClick, null, composer, 384, 8);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }

    /**
     * Preview-only handler. Clicks do nothing.
     */
    static final Unit lambda_1839130753$lambda$3$lambda$2$lambda$1(HomeContentProjectDto it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return Unit.INSTANCE;
    }

    public final Function4<SubcomposeAsyncImageScope, AsyncImagePainter.State.Success, Composer, Integer, Unit> getLambda$1067826534$app() {
        return lambda$1067826534;
    }

    public final Function2<Composer, Integer, Unit> getLambda$1839130753$app() {
        return lambda$1839130753;
    }
}
