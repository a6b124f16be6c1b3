package com.pelvelix.fragment;

/**
 * Answer page for one question of an encrypted topic. It takes the same arguments as
 * AnswerFragment (question_id, width, height, position) and answers the question the same way.
 */
public class AnswerForEncryptFragment extends AnswerFragment {
}
