/*
 * Mutable holder that SpeechEvaluator.parse fills. Each score stays 0 when the engine's result
 * lacks it, and recordPath is set after parsing.
 */
package com.lordevex.edu.ise.result;

/**
 * One speech-evaluation result. Scores are on a 0–100 scale; recordPath is the local recording.
 */
public class ScoreResult {
    public float score;
    public float fluency;
    public float integrity;
    public float standard;
    public float accuracy;
    public String recordPath;

    public ScoreResult() {
    }
}
