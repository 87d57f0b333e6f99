package cn.lormenia.datarecovery.ui

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf

/**
 * A compose rule that hosts single screens in a ComponentActivity. The app's manifest does not
 * declare that activity, so the test registers it with the package manager first.
 */
fun screenHostRule() = ApplicationProvider.getApplicationContext<Application>().let { app ->
    shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    createAndroidComposeRule<ComponentActivity>()
}
