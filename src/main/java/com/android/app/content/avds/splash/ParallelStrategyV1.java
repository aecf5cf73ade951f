package com.android.app.content.avds.splash;

/** The old splash strategy under protocol v1 (same walk as OldParallelStrategy). */
public class ParallelStrategyV1 extends OldParallelStrategy {
}
