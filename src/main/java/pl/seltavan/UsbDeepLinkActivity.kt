/*
 * Forwards a copy of the launching intent to the VR, TV or main activity and then finishes itself.
 * If an existing task is based on one of these activities, that task is brought to the front
 * instead and the intent is not delivered.
 */
package pl.seltavan

import android.app.Activity
import android.app.ActivityManager
import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import app.camera.settings.AppSettings
import timber.log.Timber
import app.util.isVrDevice

class UsbDeepLinkActivity:Activity(){override fun onCreate(bundle:Bundle?){super.onCreate(bundle);val preference=AppSettings(this);val picker=if(getSystemService(UiModeManager::class.java).currentModeType==Configuration.UI_MODE_TYPE_TELEVISION){ComponentName(this,"pl.seltavan.tv.TvActivity")}else {ComponentName(this,"pl.seltavan.MainActivity")};val tvPicker=ComponentName(this,"pl.seltavan.vr.VRActivity");val integer=isVrDevice(this);val implicitIntent=Intent(intent);
// The VR activity is used only when attachAction is 3 on a VR device. If it cannot be found, the
// launch falls back to the TV or main activity.
implicitIntent.component=if(preference.attachAction==3&&integer)tvPicker else picker;val am=getSystemService(ActivityManager::class.java);val appTask=am.appTasks.firstOrNull { it.taskInfo.baseActivity==picker||it.taskInfo.baseActivity==tvPicker };if(appTask!=null)
{appTask.moveToFront()}else {try{startActivity(implicitIntent)
}catch(exception:ActivityNotFoundException){Timber.w(exception);implicitIntent.component=picker;startActivity(implicitIntent)}};finish();}}
