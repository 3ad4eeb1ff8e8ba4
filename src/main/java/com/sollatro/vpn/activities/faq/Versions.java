/*
 * Holds one FAQ entry: a question, its answer and an expandable flag that starts false for every
 * new entry and is changed only through setExpandable.
 */
package com.sollatro.vpn.activities.faq;

public class Versions {

    private String questions, answer;
    private boolean expandable;

    public Versions(String questions, String answer) {
        this.questions = questions;
        this.answer = answer;
        this.expandable = false;
    }

    public String getAnswer() {
        return answer;
    }

    public String getQuestions() {
        return questions;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    /**
     * Includes the question and answer only; the expandable state is left out of the text.
     */
    @Override
    public String toString() {
        return "Versions{" +
                "questions='" + questions + '\'' +
                ", answer='" + answer + '\'' +
                '}';
    }
}
