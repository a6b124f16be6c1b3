/*
 * Voice-playback completion callback that keeps a reference to its enclosing object and does
 * nothing when playback completes.
 */
package com.pelvelix.adapter;

import com.pelvelix.view.VoicePlayDialog;

class AnsweredDetailAdapter$1$1 implements VoicePlayDialog.VoicePlayComplete
{
    final AnsweredDetailAdapter$1 outer;

    AnsweredDetailAdapter$1$1(AnsweredDetailAdapter$1 outer)
    {
        this.outer = outer;
    }

    @Override
    public void complete()
    {
    }
}
