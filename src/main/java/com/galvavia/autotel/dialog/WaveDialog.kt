/*
 * Base dialog with the AutoDialogStyle theme that animates a WaveView from the subclass's layout.
 * The animator is built on first start and runs with a shifting wave and varying amplitude while
 * the water level stays fixed. It starts on each onStart and is cancelled in onStop.
 */
package com.galvavia.autotel.dialog

import android.app.Dialog
import android.content.Context
import com.galvavia.autotel.R
import com.galvavia.widget.WaveAnimator
import com.galvavia.widget.WaveView

open class WaveDialog(context: Context) : Dialog(context, R.style.AutoDialogStyle) {

    /**
     * Lazy, because the view exists only after a subclass has called setContentView in onCreate,
     * which runs before onStart.
     */
    private val waveView by lazy {
        findViewById<WaveView>(R.id.waveView)
    }
    /**
     * Wave shift loops from 0 to 1 every 2000 ms, and amplitude varies between 0.001 and 0.08.
     */
    private val mWaveHelper by lazy {
        WaveAnimator.Builder(waveView)
                .setAnimateWaterLevel(false)
                .setWaveShiftRange(0.0f, 1.0f)
                .setWaveShiftDuration(2000L)
                .setAmplitudeRange(0.001f, 0.08f)
                .build()
    }

    override fun onStart() {
        super.onStart()
        mWaveHelper.start()
    }

    /**
     * Cancels the wave before the base stop; onStart restarts it each time the dialog shows again.
     */
    override fun onStop() {
        mWaveHelper.cancel()
        super.onStop()
    }

}
