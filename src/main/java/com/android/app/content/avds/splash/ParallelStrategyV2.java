package com.android.app.content.avds.splash;

/** The old splash strategy under protocol v2 (same walk as OldParallelStrategy). */
public class ParallelStrategyV2 extends OldParallelStrategy {
}
