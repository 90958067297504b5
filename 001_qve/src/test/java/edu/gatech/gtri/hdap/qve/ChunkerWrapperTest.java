package edu.gatech.gtri.hdap.qve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import opennlp.tools.util.Span;

/**
 * Runs ChunkerWrapper with the real English models, loaded as the example loads them.
 */
public class ChunkerWrapperTest {

    private static ChunkerWrapper cw;

    @BeforeClass
    public static void loadModels() throws Exception {
        cw = Example.newChunkerWrapper();
    }

    /**
     * Chunks the sentence as the example does and lists its spans as "TYPE [words]".
     */
    private static String chunk(String sentence) {
        cw.chunkSentence(cw.normalizeChunkerSentence(sentence));
        cw.pruneIgnorableChunks();
        cw.initChunkString();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cw.printChunks(new Log(new PrintStream(out, true)));
        return out.toString().replaceAll("\\s*\\[\\s*\\d+\\]:\\s+\\[[^)]*\\)\\s+", " ").trim();
    }

    private static void resolve(String sentence) {
        chunk(sentence);
        cw.resolveDependencies(Example.findSequences(cw));
    }

    private static String words(ArrayList<Span> spans) {
        StringBuilder sb = new StringBuilder();
        for (Span s : spans) {
            sb.append(cw.spanWordsToString(s));
        }
        return sb.toString();
    }

    @Test
    public void chunkingEditsTheSpans() {
        // "there is" is dropped
        assertEquals("NP [a cyst] PP [in] NP [the left kidney] VP [measuring] NP [M] PP [with] NP [mild enhancement]",
                chunk("there is a cyst in the left kidney measuring M with mild enhancement."));
        // the chunker's PP [with and without] starts with "with"
        assertEquals("NP [images] PP [with] PP [and without] NP [contrast]", chunk("images with and without contrast"));
        // the chunker's NP [the largest measuring M], and NP [the largest measuring]
        assertEquals("PP [with] NP [the largest] VP [measuring] NP [M]", chunk("with the largest measuring M"));
        assertEquals("PP [with] NP [the largest] VP [measuring]", chunk("with the largest measuring"));
        // the chunker's VP [is also measuring]
        assertEquals("NP [the cyst] VP [is] ADJP [also] VP [measuring] NP [M]", chunk("the cyst is also measuring M"));
        // ADVP [bilaterally] is pruned
        assertEquals("NP [the kidney] VP [is] ADJP [normal]", chunk("the kidney is normal bilaterally."));
    }

    @Test
    public void twoWordMeasuringVerbPhraseStaysWhole() {
        assertEquals("NP [the lesion] VP [is measuring] NP [M] PP [in] NP [the interpolar left kidney]",
                chunk("the lesion is measuring M in the interpolar left kidney."));
    }

    @Test
    public void posTagOverrides() {
        String[] tags = cw.getPosTags(new String[] {"the", "cyst", "measures", "M", "near", "the", "interpolar", "left", "kidney"});
        assertArrayEquals(new String[] {"NN", "VBZ"}, Arrays.copyOfRange(tags, 1, 3));
        // "left" is set NN while looking ahead from "interpolar", then JJ at its own index
        assertArrayEquals(new String[] {"IN", "DT", "JJ", "JJ"}, Arrays.copyOfRange(tags, 4, 8));
    }

    @Test
    public void leftMainStemBronchusAtTheEnd() {
        String[] tags = cw.getPosTags(new String[] {"mass", "in", "the", "left", "main", "stem", "bronchus"});
        assertArrayEquals(new String[] {"JJ", "JJ", "JJ", "NN"}, Arrays.copyOfRange(tags, 3, 7));
    }

    @Test
    public void sequencesAttachToTheirHeads() {
        resolve("there is a lesion in the upper pole M.");
        assertEquals(Arrays.asList(0), cw.getIndependentSpans());
        ChunkSequence cs = cw.getDependencies(0).get(0);
        assertEquals(ChunkSequence.ChunkSequenceType.PP_NP_SEQ, cs.type);
        assertEquals("[in] [the upper pole M.] ", cw.chunkSequenceToString(cs));
        // the final NP is cut before "M"
        assertEquals("[the upper pole]", cw.spanWordsToString(cs.chunks.get(1)));

        // the PP NP sequence's head [tender] lies in [is] [tender], so it moves to that one's head
        resolve("the liver is tender on palpation in the lower left flank");
        assertEquals(Arrays.asList(0), cw.getIndependentSpans());
        cs = cw.getDependencies(0).get(0);
        assertEquals("[on] [palpation] [in] [the lower left flank] ", cw.chunkSequenceToString(cs));
        assertEquals(0, cs.headSpan);
    }

    @Test
    public void sequenceAtTheFirstSpanIsSkipped() {
        // VP ADJP PP NP from span 0: only ADJP PP NP and PP NP are found, both on [appears]
        resolve("appears normal in size.");
        assertEquals(Arrays.asList(0), cw.getIndependentSpans());
        assertEquals(2, cw.getDependencies(0).size());
    }

    @Test
    public void subjectOfMeasuringM() {
        resolve("a cyst in the liver measuring M and a node in the neck measuring M");
        ArrayList<Span> subjSpans = new ArrayList<Span>();
        ArrayList<Span> depSpans = new ArrayList<Span>();
        cw.extractSubject_subjMeasuresM(subjSpans, depSpans);
        assertEquals("[a cyst]", words(subjSpans));
        assertEquals("[in][the liver]", words(depSpans));
        assertEquals(Arrays.asList(0), cw.candidateSubjects_subjMeasuresM());
        assertEquals(Arrays.asList(9, 5, 4, 0), cw.getCandidateSubjectSpans());
        assertEquals(4, cw.getSpanIndexContainingM(0));
        assertEquals(9, cw.getSpanIndexContainingM(1));
        assertEquals(-1, cw.getSpanIndexContainingM(2));

        // no measuring verb, no subject
        resolve("a cyst in the dome of the liver.");
        cw.extractSubject_subjMeasuresM(subjSpans, depSpans);
        assertTrue(subjSpans.isEmpty() && depSpans.isEmpty());
        assertTrue(cw.candidateSubjects_subjMeasuresM().isEmpty());
    }

    @Test
    public void conversions() {
        resolve("a cyst in the dome of the liver.");
        ChunkSequence cs = cw.getDependencies(0).get(0);
        assertEquals("in the dome of the liver", cw.seqToString(cs));
        assertEquals("dome_of the liver", cw.spanToTaggedWord(new Span(4, 8)).word);
        // the second "the" follows "of"
        ArrayList<TaggedWord> found = cw.stringToWordList("of the");
        assertEquals(22, found.get(1).start);
        assertEquals(25, found.get(1).end);
        ArrayList<TaggedWord> al = new ArrayList<TaggedWord>();
        cw.appendTaggedWordsToListByChunk(cs, "the_dome", al);
        assertEquals(2, al.size());
        assertEquals(10, al.get(0).start);
    }

    @Test
    public void chunkTextMatchStopsOnceEveryWordIsMatched() {
        resolve("a cyst in the dome of the liver.");
        ArrayList<TaggedWord> al = new ArrayList<TaggedWord>();
        cw.appendTaggedWordsToListByChunk(cw.getDependencies(0).get(0), "the", al);
        assertEquals(1, al.size());
        assertEquals(10, al.get(0).start);
    }
}
