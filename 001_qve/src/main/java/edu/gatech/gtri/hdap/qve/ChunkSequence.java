package edu.gatech.gtri.hdap.qve;

import java.util.ArrayList;

import opennlp.tools.util.Span;

/**
 * A run of chunks found by one of ChunkerWrapper's find_* methods. startSpan and endSpan are the
 * span index range [startSpan, endSpan) of the run, and headSpan is the index of the span it
 * modifies, which resolveDependencies may reassign.
 */
public class ChunkSequence {

    public enum ChunkSequenceType {
        VP_ADJ_PP_NP,
        ADJ_PP_NP,
        VP_ADJP,
        VP_VP,
        VP_PP_NP_SEQ,
        PP_NP_SEQ
    }

    public int startSpan;
    public int endSpan;
    public int headSpan;
    public ChunkSequenceType type;

    /**
     * Copies of the run's spans, filled by the finder; the last one may be truncated by
     * fixupFinalNP.
     */
    public ArrayList<Span> chunks = new ArrayList<Span>();

    public ChunkSequence(int startSpan, int endSpan, int headSpan, ChunkSequenceType type) {
        this.startSpan = startSpan;
        this.endSpan = endSpan;
        this.headSpan = headSpan;
        this.type = type;
    }
}
