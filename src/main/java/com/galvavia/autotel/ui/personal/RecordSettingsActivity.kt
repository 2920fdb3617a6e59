package com.galvavia.autotel.ui.personal

import android.media.MediaRecorder
import android.os.Bundle
import android.widget.RadioGroup
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.support.SupportHelper

/**
 * The recording source of calls: both sides (the call's voice) or this phone's microphone alone,
 * kept in app settings for the recorder. Opened from the settings and from the main screen's probe.
 */
class RecordSettingsActivity : AtcBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_settings)
        title = "录音设置"
        val sources = findViewById<RadioGroup>(R.id.record_settings_source)
        // Any stored source other than VOICE_CALL, including one never set, shows as the
        // microphone.
        sources.check(if (SupportHelper.AppSettings.getAudioSource() == MediaRecorder.AudioSource.VOICE_CALL)
            R.id.record_settings_voice_call else R.id.record_settings_mic)
        // Saved on each change, with nothing to confirm; only VOICE_CALL or MIC is ever written
        // here.
        sources.setOnCheckedChangeListener { _, checkedId ->
            SupportHelper.AppSettings.setAudioSource(if (checkedId == R.id.record_settings_voice_call)
                MediaRecorder.AudioSource.VOICE_CALL else MediaRecorder.AudioSource.MIC)
        }
    }
}
