/*
 * Builds, through its Builder, one AnimatorSet that drives a WaveView's waveShiftRatio,
 * waterLevelRatio and amplitudeRatio together. Each ObjectAnimator sets its named property on the
 * view, so the view needs a matching setter for each name. The Builder copies the view's current
 * ratios as end values when it is constructed, so the view should hold its target ratios before
 * new Builder. The animators are created once, in the constructor; start shows the wave and then
 * plays the set, while pause, resume and cancel only forward to it.
 */
package com.galvavia.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WaveAnimator {

	private WaveView waveView;
	private AnimatorSet animatorSet;
	private boolean animateWaterLevel;
	private boolean animateWaveShift;
	private boolean animateAmplitude;
	private float startWaterLevel;
	private float endWaterLevel;
	private long waterLevelDuration;
	private float startAmplitude;
	private float endAmplitude;
	private long amplitudeDuration;
	private float startWaveShift;
	private float endWaveShift;
	private long waveShiftDuration;

	private WaveAnimator(Builder builder) {
		waveView = builder.waveView;
		animateWaterLevel = builder.animateWaterLevel;
		// The end values come from the builder's ratio fields and the start values from its start
		// fields.
		endWaterLevel = builder.waterLevelRatio;
		startWaterLevel = builder.startWaterLevel;
		startAmplitude = builder.startAmplitude;
		endAmplitude = builder.amplitudeRatio;
		waterLevelDuration = builder.waterLevelDuration;
		amplitudeDuration = builder.amplitudeDuration;
		startWaveShift = builder.startWaveShift;
		endWaveShift = builder.waveShiftRatio;
		waveShiftDuration = builder.waveShiftDuration;
		animateWaveShift = builder.animateWaveShift;
		animateAmplitude = builder.animateAmplitude;
		createAnimators();
	}

	private void createAnimators() {
		List<Animator> animatorList = new ArrayList<>();
		if (animateWaveShift) {
			ObjectAnimator waveShiftAnimator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio",
					startWaveShift, endWaveShift);
			// Repeats forever with the default restart mode, jumping back to startWaveShift each
			// waveShiftDuration.
			waveShiftAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			waveShiftAnimator.setDuration(waveShiftDuration);
			waveShiftAnimator.setInterpolator(new LinearInterpolator());
			animatorList.add(waveShiftAnimator);
		}
		if (animateWaterLevel) {
			ObjectAnimator waterLevelAnimator = ObjectAnimator.ofFloat(waveView, "waterLevelRatio",
					startWaterLevel, endWaterLevel);
			// Runs once, by default over 10000 ms, slowing as it nears endWaterLevel.
			waterLevelAnimator.setDuration(waterLevelDuration);
			waterLevelAnimator.setInterpolator(new DecelerateInterpolator());
			animatorList.add(waterLevelAnimator);
		}
		if (animateAmplitude) {
			ObjectAnimator amplitudeAnimator = ObjectAnimator.ofFloat(waveView, "amplitudeRatio",
					startAmplitude, endAmplitude);
			amplitudeAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			// REVERSE makes the amplitude swing back and forth between its start and end values,
			// one leg per amplitudeDuration.
			amplitudeAnimator.setRepeatMode(ObjectAnimator.REVERSE);
			amplitudeAnimator.setDuration(amplitudeDuration);
			amplitudeAnimator.setInterpolator(new LinearInterpolator());
			animatorList.add(amplitudeAnimator);

		}
		// With every flag false the set stays null, which is why each control method checks it.
		if (!animatorList.isEmpty()) {
			animatorSet = new AnimatorSet();
			animatorSet.playTogether(animatorList);
		}
	}

	public void resume(){
		if (animatorSet != null) {
			animatorSet.resume();
		}
	}
	public void pause() {
		if (animatorSet != null) {
			animatorSet.pause();
		}
	}

	public void cancel() {
		if (animatorSet != null) {
			animatorSet.cancel();
		}
	}

	public void start() {
		// The wave is shown even when there is no set to play.
		waveView.setShowWave(true);
		if (animatorSet != null) {
			animatorSet.start();
		}
	}

	public static class Builder {
		private WaveView waveView;
		private boolean animateWaterLevel = true;
		private boolean animateWaveShift = true;
		private boolean animateAmplitude = true;
		private float startWaterLevel = 0f;
		private float waterLevelRatio;
		private long waterLevelDuration = 10000;
		private float amplitudeRatio;
		private long amplitudeDuration = 5000;
		private float waveShiftRatio;
		private long waveShiftDuration = 1000;
		private float startAmplitude = 0.0001f;
		private float startWaveShift = 0f;

		/**
		 * Targets are read once here, so later changes to the view's ratios do not affect this
		 * builder.
		 */
		public Builder(WaveView view) {
			this.waveView = view;
			this.waterLevelRatio = view.getWaterLevelRatio();
			this.amplitudeRatio = view.getAmplitudeRatio();
			this.waveShiftRatio = view.getWaveShiftRatio();
		}

		/**
		 * Sets both ends; the end value overrides the ratio copied from the view.
		 */
		public Builder setAmplitudeRange(float startAmplitude, float endAmplitude) {
			this.startAmplitude = startAmplitude;
			this.amplitudeRatio = endAmplitude;
			return this;
		}

		public Builder setWaveShiftRange(float startShift, float endShift) {
			this.startWaveShift = startShift;
			this.waveShiftRatio = endShift;
			return this;
		}
		public Builder setWaveShiftDuration(long duration) {
			this.waveShiftDuration = duration;
			return this;
		}
		/**
		 * Only the water level animation can be turned off here; no setter changes
		 * animateWaveShift or animateAmplitude.
		 */
		public Builder setAnimateWaterLevel(boolean animateWaterLevel){
			this.animateWaterLevel = animateWaterLevel;
			return this;
		}

		public WaveAnimator build() {
			return new WaveAnimator(this);
		}
	}
}
