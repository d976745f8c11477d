// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud), which no registry serves: the XML result of
// one evaluation (see SpeechEvaluator for its form).
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
