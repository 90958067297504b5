package edu.gatech.gtri.hdap.qve;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTagFormat;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;
import opennlp.tools.util.Span;

/**
 * Runs the sentence analysis end to end with the English OpenNLP 1.5 models on the classpath
 * (en-token.bin, en-pos-maxent.bin and en-chunker.bin). With no arguments it runs
 * ValueMeasurementFinder's sample sentences; otherwise each argument is a sentence that is
 * chunked, resolved to its dependencies and subject, and searched for measurements.
 */
public class Example {

    /**
     * Loads the three models and hands them to a new ChunkerWrapper. The tagger keeps the Penn
     * tags that the chunker model and getPosTags' overrides use.
     */
    public static ChunkerWrapper newChunkerWrapper() throws IOException {

        TokenizerME tokenizer;
        POSTaggerME tagger;
        ChunkerME   chunker;

        try (InputStream in = Example.class.getResourceAsStream("/en-token.bin")) {
            tokenizer = new TokenizerME(new TokenizerModel(in));
        }
        try (InputStream in = Example.class.getResourceAsStream("/en-pos-maxent.bin")) {
            tagger = new POSTaggerME(new POSModel(in), POSTagFormat.PENN);
        }
        try (InputStream in = Example.class.getResourceAsStream("/en-chunker.bin")) {
            chunker = new ChunkerME(new ChunkerModel(in));
        }

        return new ChunkerWrapper(tokenizer, tagger, chunker);
    }

    /**
     * Runs the eight sequence finders on the chunked sentence and gathers their lists for
     * resolveDependencies.
     */
    public static ArrayList<ArrayList<ChunkSequence>> findSequences(ChunkerWrapper cw) {

        ArrayList<ArrayList<ChunkSequence>> sequences = new ArrayList<ArrayList<ChunkSequence>>();
        sequences.add(cw.find_VP_ADJP_PP_NP());
        sequences.add(cw.find_ADJP_PP_NP());
        sequences.add(cw.find_VP_ADJP());
        sequences.add(cw.find_VP_VP());
        sequences.add(cw.find_VP_PP_NP_SEQUENCE());
        sequences.add(cw.find_PP_NP_SEQUENCE());
        sequences.add(cw.find_VP_NP_PP_NP_SEQUENCE());
        sequences.add(cw.find_VP_NP());
        return sequences;
    }

    public static void main(String[] args) throws IOException {

        Log log = new Log(System.out);
        ValueMeasurementFinder finder = new ValueMeasurementFinder();

        if (0 == args.length) {
            finder.runTests(log);
            return;
        }

        ChunkerWrapper cw = newChunkerWrapper();

        for (String sentence : args) {
            log.write("SENTENCE: " + sentence);

            cw.chunkSentence(cw.normalizeChunkerSentence(sentence));
            cw.pruneIgnorableChunks();
            cw.initChunkString();
            cw.printChunks(log);

            cw.resolveDependencies(findSequences(cw));
            cw.printDependencies(log);

            ArrayList<Span> subjSpans = new ArrayList<Span>();
            ArrayList<Span> depSpans = new ArrayList<Span>();
            cw.extractSubject_subjMeasuresM(subjSpans, depSpans);

            StringBuilder sb = new StringBuilder("[SUBJECT]: ");
            for (Span s : subjSpans) {
                sb.append(cw.spanWordsToString(s));
            }
            sb.append("  [DEPENDENTS]: ");
            for (Span s : depSpans) {
                sb.append(cw.spanWordsToString(s));
            }
            log.write(sb.toString());

            for (ValueMeasurement m : finder.processSentence(sentence.toLowerCase(), log)) {
                m.print();
            }
        }
    }
}
