// Stand-in for one question of the will step and the answer expected.
package com.tencent.cloud.huiyansdkface.facelight.net.model;

public class WbFaceWillContent {
    public final String question;
    public final String answer;

    public WbFaceWillContent(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    @Override
    public String toString() {
        return "question=" + question + ",answer=" + answer;
    }
}
