/*
 * Voice-playback completion callback that keeps the AnsweredDetailAdapter it belongs to and does
 * nothing on completion.
 */
package com.pelvelix.adapter;

import com.pelvelix.view.VoicePlayDialog;

class AnsweredDetailAdapter$2 implements VoicePlayDialog.VoicePlayComplete
{

    final AnsweredDetailAdapter adapter;

    AnsweredDetailAdapter$2(AnsweredDetailAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void complete()
    {
    }
}
