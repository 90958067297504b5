/*
 * Runs one sentence through an OpenNLP tokenizer, POS tagger and chunker, then reshapes the chunk
 * spans with word-specific rules so that "with", measurement verbs and a trailing "M" sit in
 * chunks of their own. The span types are then joined into a space-separated string. Each find_
 * method runs a regex over that string and maps every match back to span indices by counting
 * spaces, turning the match into a ChunkSequence attached to a head NP. resolveDependencies folds
 * those sequences into a map from uncovered spans to the sequences that modify them, and the
 * subject, printing and TaggedWord helpers read that map. All of this state lives in instance
 * fields rebuilt per sentence, so the calls must run in order: chunkSentence, any span pruning,
 * initChunkString, the finders, then resolveDependencies.
 */
package edu.gatech.gtri.hdap.qve;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.util.Span;

/**
 * Keeps the state of one sentence at a time in its fields; each chunkSentence call discards
 * everything computed for the previous sentence.
 */
public class ChunkerWrapper {

    private static final boolean TRACE = false;

    private static final String SINGLE_SPACE = " ";
    private static final String EMPTY_STRING = "";
    private static final String STR_OF   = "of";
    private static final String STR_WITH = "with";
    private static final String STR_EXCEPT = "except";
    private static final char   CHAR_SINGLE_SPACE = ' ';
    
    /**
     * Chunk labels compared against Span.getType() and matched as whole words inside chunkString.
     */
    private static final String VP   = "VP";
    private static final String NP   = "NP";
    private static final String PP   = "PP";
    private static final String ADVP = "ADVP";
    private static final String ADJP = "ADJP";
    
    /**
     * Tokens of the current sentence; every Span start and end is an index into this list, and
     * those indices are not changed by span rewriting.
     */
    private ArrayList<String> words    = new ArrayList<String>();
    private ArrayList<String> tags     = new ArrayList<String>();
    /**
     * Chunk spans in sentence order, each a half-open word range [start,end); engineerSpans and
     * pruneIgnorableChunks rewrite this list in place, and every ChunkSequence index, head index
     * and dependencyMap key is a position in it.
     */
    private ArrayList<Span>   spans    = new ArrayList<Span>();
    /**
     * One TaggedWord per token holding its word, tag and character offsets in the original
     * sentence, kept parallel to words so a word index also indexes here.
     */
    private ArrayList<TaggedWord> offsets = new ArrayList<TaggedWord>();
    /**
     * Cleared with the other per-sentence lists; residualToString reads it.
     */
    private ArrayList<TaggedWord> residual = new ArrayList<TaggedWord>();
    /**
     * Span types, each followed by one space; the finders locate a match's span index by counting
     * spaces in this string, so it must be rebuilt whenever spans changes.
     */
    private String chunkString = null;
    
    /**
     * Keys are indices of spans covered by no ChunkSequence; each value lists the sequences headed
     * by that span. A TreeMap keeps the keys in ascending order.
     */
    private TreeMap<Integer,ArrayList<ChunkSequence>> dependencyMap = new TreeMap<Integer,ArrayList<ChunkSequence>>();
    
    /**
     * Supplied by the caller through the constructor and used on every sentence.
     */
    private TokenizerME  nlpTokenizer;
    private POSTaggerME  nlpTagger;
    private ChunkerME    nlpChunker;
    
    public ChunkerWrapper(TokenizerME _nlpTokenizer,POSTaggerME _nlpTagger,ChunkerME _nlpChunker) {
    	nlpTokenizer = _nlpTokenizer;
    	nlpTagger = _nlpTagger;
    	nlpChunker = _nlpChunker;
    }
    
    /**
     * Tags the tokens with the model, then overwrites tags for fixed phrases and words. Phrase
     * rules write tags at positions ahead of i that later iterations can overwrite again, and the
     * single-word rules run last within each iteration, so they decide the tag at position i for
     * that pass.
     */
    public String[] getPosTags(String[] wds) {
        
        String[] posTags = nlpTagger.tag(wds);
        for (int i = 0;  i < wds.length;  i++) {
            /* TODO make into list */
            if (i+3 < wds.length) {
                if ((wds[i].equals("left")) &&
                    (wds[i+1].equals("main")) &&
                    (wds[i+2].equals("stem")) &&
                    (wds[i+3].equals("bronchus"))) {
                    // For "left main stem bronchus" the first three words become adjectives and
                    // "bronchus" the noun, so the chunker keeps the whole phrase in one noun
                    // phrase.
                    posTags[i]   = "JJ";
                    posTags[i+1] = "JJ";
                    posTags[i+2] = "JJ";
                    posTags[i+3] = "NN";
                }
            }
            
            // Only "interpolar" and the side word are retagged here; "kidney" keeps the model's
            // tag.
            if (i+2 < wds.length) {
            	if (wds[i].equals("interpolar")) {
            		if ((wds[i+1].equals("left")) || (wds[i+1].equals("right"))) {
	            		if (wds[i+2].equals("kidney")) {
		            		posTags[i]   = "JJ";
	                        posTags[i+1] = "NN";
	            		}
            		}
            	}            	
            }
            
            // "near" is forced to a preposition only when "the" follows it, so it begins a PP
            // chunk.
            if (i+1 < wds.length) {
            	if ((wds[i].equals("near")) && (wds[i+1].equals("the"))) {
            		posTags[i] = "IN";
            	}
            	if ((wds[i].equals("lymph")) && (wds[i+1].equals("nodes"))) {
            		posTags[i]   = "JJ";
            		posTags[i+1] = "NNS";
            	}
            	if ((wds[i].equals("ascending")) && (wds[i+1].equals("aorta"))) {
            		posTags[i]   = "JJ";
            		posTags[i+1] = "NN";
            	}
            }
            
            /* TODO put in Map<>() and visit each w/o loop */
            if (wds[i].equals("measures")) {
            	posTags[i] = "VBZ";
            } else if (wds[i].equals("measuring")) {
            	posTags[i] = "VBG";
            } else if (wds[i].equals("cyst")) {
                /* TODO singular/plural */
                posTags[i] = "NN";
            } else if (wds[i].equals("node")) {
                posTags[i] = "NN";
            } else if ((wds[i].equals("left")) || (wds[i].equals("right"))) {
            	posTags[i] = "JJ";
            }
        }

        return posTags;
    }
    
    /**
     * Tokens, tags and chunk spans are all computed before any stored state is cleared. The arrays
     * are then copied into the per-sentence lists, the spans are rewritten, and character offsets
     * are recorded.
     */
    public void chunkSentence(String sentence) {
        
        String words[] = nlpTokenizer.tokenize(sentence);
        String posTags[] = getPosTags(words);
        Span chunkSpans[] = nlpChunker.chunkAsSpans(words, posTags);

        this.words.clear();
        this.tags.clear();
        this.spans.clear();
        this.offsets.clear();
        this.residual.clear();
        // Left empty here, so initChunkString must be called before any find_ method; countSpaces
        // reads this string by character index.
        this.chunkString = EMPTY_STRING;
        if (null != this.dependencyMap) {
            this.dependencyMap.clear();
        }
        
        for (String w : words) {
            this.words.add(w);
        }
        
        for (String tag : posTags) {
            this.tags.add(tag);
        }
        for (Span s : chunkSpans) {
            this.spans.add(s);
        }
           
        // Runs after the word, tag and span lists are filled, because every rule inspects words by
        // span index. It changes only spans, so the offsets computed below still line up with
        // words.
        engineerSpans();
        
        /* record each token with its character offsets in the sentence */
        int prevPos = 0;
        // indexOf starts at the end of the previous token, so a repeated word maps to its next
        // occurrence. For "a cyst a", the tokens get starts 0, 2 and 7 rather than 0, 2 and 0.
        for (int i = 0;  i < words.length;  i++) {
            String w = words[i];
            int start = sentence.indexOf(w, prevPos);
            TaggedWord tw = new TaggedWord(w, this.tags.get(i), start, start+w.length());
            this.offsets.add(tw);
            prevPos = start + w.length();
        }
        
        // These checks run only when assertions are enabled; they confirm the lists stayed
        // parallel.
        assert this.words.size() == offsets.size();
        assert this.words.size() == tags.size();
    }
    
    /**
     * The order matters. "with" gets its own PP before the pair deletions look at single-word
     * spans. The three measurement splits then run from the most specific shape (an NP ending
     * "measures M") to the NP ending in a measurement word, and finally the VP "is ... measuring".
     */
    public void engineerSpans() {
        
        make_With_ItsOwnSpan();
        
        deleteSelectedSpans();
                
        detachMeasuresM();
        
        detachMeasVerbFromNP();
        
        detachMeasVerbFromVP();
    }

    /**
     * Removes a single-word span together with the whole span after it, whatever that span's
     * length: "there" followed by a span starting with "is" or "are", or "of" followed by a span
     * starting with "which". For example, [there] [is] [a cyst] becomes [a cyst]. The words stay
     * in words but no longer belong to any span.
     */
    public void deleteSelectedSpans() {

    	int start1, start2;
    	
        int i = 0;

        while (i < this.spans.size()) {

        	Span s1 = this.spans.get(i);
        	
            // Only a single-word span can begin a deletable pair; all other spans are stepped
            // over.
            if (1 != s1.length()) {
            	++i;
            	continue;
            }
            
            // A single-word span in the last position has no successor to test, so scanning stops.
            if ((i+1) >= this.spans.size()) {
            	break;
            }
            
            start1 = (this.spans.get(i)).getStart();
            start2 = (this.spans.get(i+1)).getStart();
            
            String word1 = this.words.get(start1);
            String word2 = this.words.get(start2);

            // Only the first word of the following span is compared, so a span such as [is
            // present] also matches.
            if ((word1.equals("there")) && ((word2.equals("is")) || (word2.equals("are")))) {

            	/* remove from list; note that next one will kickin at index i */
            	this.spans.remove(i);
            	this.spans.remove(i);
            }
            else if ((word1.equals(STR_OF)) && (word2.equals("which"))) {
            	
            	/* remove from list; note that next one will kickin at index i */
            	this.spans.remove(i);
            	this.spans.remove(i);   
            }
            else {
                // i advances only when nothing was removed; after a removal, the span that slid
                // into slot i is examined next.
                ++i;
            }            
        }
    }
    
    /**
     * Splits any multi-word span whose first word is "with" into a one-word PP "with" plus the
     * rest under the old type. For example, NP [5..9) "with a small cyst" becomes PP [5..6) and NP
     * [6..9). A chunk made of "with" alone keeps the chunker's type.
     */
    public void make_With_ItsOwnSpan() {
        
        int         start;
        int         end;
        
        int i = 0;
        
        while (i < this.spans.size()) {
        	
            Span s = this.spans.get(i);
            
            // A single-word span cannot be split without leaving an empty remainder.
            if (1 == s.length()) {
            	++i;
                continue;
            }
            
            start = s.getStart();
            end = s.getEnd();
            
            String word = this.words.get(start);

            if (! word.equals(STR_WITH)) {
            	++i;
                continue;
            }

            /* remove from list; note that next one will kickin at index i
             * we will reinsert new list elements here
             */
            
            Span oldSpan = this.spans.remove(i);
            
            // s1 and s2 together cover exactly the old range, so word coverage and ordering are
            // preserved.
            Span s1 = new Span(start,     start + 1, PP);
            Span s2 = new Span(start + 1, end, oldSpan.getType());
            
            this.spans.add(i, s1);
            this.spans.add(i+1, s2);
            
            // Skips both inserted spans; the remainder does not start with "with", so rechecking
            // it would change nothing.
            i += 2;
        }
    }
    
    /**
     * Turns an NP of at least three words that ends "…meas… M" into NP, a one-word VP and a
     * one-word NP "M". For example, NP [3..7) "the cyst measures M" becomes NP [3..5), VP [5..6)
     * and NP [6..7).
     */
    private void detachMeasuresM() {
    	
    	int         start;
    	int 		len;
    	
        int i = 0;
        
        while (i < this.spans.size()) {

            Span s = this.spans.get(i);
            
            /* TODO shouldn't need to do this; be careful about unlikely chunks */
            len = s.length();
            // Spans of length 1 or 2 are skipped because the split needs a non-empty leading NP;
            // with length 2 the first piece would be [start,start).
            if ((1 == len) || (2 == len)) {
            	++i;
            	continue;
            }
            
            if (! s.getType().equals(NP)) {
            	++i;
            	continue;
            }

            start = s.getStart();
            
            // The last word must equal "M" exactly, while the word before it only has to contain
            // "meas" anywhere.
            boolean endsWithM     = this.words.get(start + len - 1).equals("M");
            boolean startsWithMeas = (-1 != this.words.get(start + len - 2).indexOf("meas"));

            if (startsWithMeas && endsWithM) {

                /* remove from list; note that next one will kickin at index i
                 * we will reinsert new list elements here
                 */
            	Span oldSpan = this.spans.remove(i);
            	start = oldSpan.getStart();
                
                // The three ranges are adjacent and together cover [start, start+len), so no word
                // is lost.
                Span s1 = new Span(start, 		    	  start + len - 2, NP);
                Span s2 = new Span(start + len - 2, 	  start + len - 1, VP);
                Span s3 = new Span(start + len - 1, 	  start + len,     NP);

                this.spans.add(i, s1);
                this.spans.add(i+1, s2);
                this.spans.add(i+2, s3);

                // Steps past the three new spans; the new NPs are at most len-2 words long and end
                // before the measurement word.
                i += 3;
            }
            else {
            	++i;            	
            }
        }
    }
    
    /**
     * Splits a trailing measurement word off an NP chunk into its own VP chunk.
     */
    private void detachMeasVerbFromNP() {
    	
    	int         start;
    	int 		len;
    	
        int i = 0;
        
        while (i < this.spans.size()) {

            Span s = this.spans.get(i);
            
            // A one-word NP is skipped, since splitting off its last word would leave an empty NP.
            // Matching uses indexOf, so any last word containing "meas" qualifies, for example
            // "measurement".
            len = s.length();
            if (1 == len) {
            	++i;
            	continue;
            }
            
            if (! s.getType().equals(NP)) {
            	++i;
            	continue;
            }

            start = s.getStart();
            
            /* "measuring..." OR "measures..." */
            boolean endsWithMeas     = (-1 != this.words.get(start + len - 1).indexOf("meas"));

            // For example, NP [2..5) "a cyst measuring" becomes NP [2..4) "a cyst" and VP [4..5)
            // "measuring".
            if (endsWithMeas) {

                /* remove from list; note that next one will kickin at index i
                 * we will reinsert new list elements here
                 */
            	Span oldSpan = this.spans.remove(i);
            	start = oldSpan.getStart();
                
                Span s1 = new Span(start,        	  start + len - 1, NP);
                Span s2 = new Span(start + len - 1, 	  start + len,     VP);

                this.spans.add(i, s1);
                this.spans.add(i+1, s2);

                // Skips both new spans; the shortened NP is re-examined by no one, so a second
                // trailing measurement word would stay inside it.
                i += 2;
            }
            else {
            	++i;            	
            }
        }
    }
    
    /**
     * Example:  [8..15):[is approximately (numdim) cm in diameter]  measuring  (numdim) cm
     * Change to:
     * 		[8..9):[is]  VP
     * 		[9..14):[approximately (numdim) cm in diameter]  ADJP
     * 		[14..15):[measuring]  VP
     */
    private void detachMeasVerbFromVP() {
    	
    	int         start;
    	int 		len;
    	
        int i = 0;
        
        while (i < this.spans.size()) {

            Span s = this.spans.get(i);
            
            len = s.length();
            // At least three words are needed for the middle ADJP to be non-empty. The first word
            // must be exactly "is", while the last only has to contain "meas".
            if ((1 == len) || (2 == len)) {
            	++i;
            	continue;
            }
            
            if (! s.getType().equals(VP)) {
            	++i;
            	continue;
            }

            start = s.getStart();
            
            /* "measuring..." OR "measures..." */
            boolean startsWithIs     = this.words.get(start).equals("is");
            boolean endsWithMeas     = (-1 != this.words.get(start + len - 1).indexOf("meas"));

            if (startsWithIs && endsWithMeas) {

                /* remove from list; note that next one will kickin at index i
                 * we will reinsert new list elements here
                 */
            	Span oldSpan = this.spans.remove(i);
            	start = oldSpan.getStart();
                
                // The middle piece is typed ADJP whatever its words are, so find_VP_ADJP and
                // find_VP_ADJP_PP_NP can match "is" followed by this span.
                Span s1 = new Span(start,        	  start + 1, 	   	 VP);
                Span s2 = new Span(start + 1, 	  	  start + len - 1, ADJP);
                Span s3 = new Span(start + len - 1,   start + len,     VP);

                this.spans.add(i, s1);
                this.spans.add(i+1, s2);
                this.spans.add(i+2, s3);

                i += 3;
            }
            else {
            	++i;            	
            }
        }
    }
    
    /**
     * Single-word ADVP chunks other than "previously" are removed.
     */
    public void pruneIgnorableChunks() {
    	
    	// Deleting spans shifts every later index, so this must run before initChunkString and
    	// before any finder or dependency step.
    	int         start;
    	int         end;
    	int      spanLength;
        int i = 0;
        
        while (i < this.spans.size()) {

            Span s = this.spans.get(i);
            String type = s.getType();
            
            // Multi-word ADVP chunks and every non-ADVP chunk are kept.
            if (type.equals(ADVP)) {
                start = s.getStart();
                end = s.getEnd();
                spanLength = end-start;
                
                if ((1 == spanLength) && (! this.words.get(start).equals("previously"))) {
                	// remove from list; subsquent guy slides down to index i
                    this.spans.remove(i);
                    // Skips the increment because the next span has slid into slot i.
                    continue;
                }
            }

            ++i;
        }
    }
    
    /**
     * Truncates every skip-th span, starting at startIndex, before the first
     * following word that contains "meas" or "M".
     */
    private void fixupFinalNP(ArrayList<Span> seq, int startIndex, int skip) {
    	int start;
        int end;
             
        // Every caller passes a list of exactly skip chunks with startIndex = skip-1, so only the
        // last chunk is examined. The size check runs only with assertions enabled.
        assert 0 == (seq.size() % skip);
        
        for (int i = startIndex;  i < seq.size();  i += skip) {
        	Span s = seq.get(i);
        	if (s.length() > 1) {
        		start = s.getStart();
        		end = s.getEnd();
        		// j starts at start+1, so the first word is never cut and the shortened span keeps
        		// at least one word. For example, NP [10..14) "the right kidney measuring" becomes
        		// [10..13).
        		for (int j = start+1;  j < end;  j++) {
        			String w = this.words.get(j);
        			// Both tests use indexOf, so any word containing "meas" or an uppercase "M"
        			// anywhere ends the span there.
        			if ((-1 != w.indexOf("meas")) || (-1 != w.indexOf("M"))) {
        				// The replacement is made only in seq, the sequence's own chunk list.
        				// this.spans keeps the original span, so printing through span indices
        				// still shows the untrimmed words.
        				Span oldSpan = seq.remove(i);
        				Span newSpan = new Span(start, j, oldSpan.getType());
        				seq.add(i, newSpan);
        				break;
        			}
        		}
        	}
        }
    }
    
    /**
     * A head must be an NP. A one-word NP that is exactly "M" or contains "meas" is rejected; any
     * NP of two or more words is accepted.
     */
    private boolean isValidHeadSpan(int spanIndex) {
    	
    	int wordStart;
    	int wordEnd;
    	int len;
    	
    	/* "M" and "measuring (maxdim)" are not valid headers */
		Span s = this.spans.get(spanIndex);
        String spanType = s.getType();

		if (! spanType.equals(NP)) {
			return false;
		}
		
		wordStart = s.getStart();
        wordEnd = s.getEnd();
        len = wordEnd - wordStart;
        
        if (1 == len) {
        	String w = this.words.get(wordStart);
        	if (w.equals("M")) {
        		return false;
        	}
        	else {
        		if (-1 != w.indexOf("meas")) {
        			return false;
        		}
        	}
        }
        
        return true;
    }
    
    /**
     * Returns the nearest valid head before spanStart. If there is none, it falls back to
     * spanStart-1 even though that span failed the test.
     */
    private int findPriorHead(int spanStart) {
    	
    	/* fallback value. We should never really get it. */
    	int headIndex = spanStart - 1;
    	
    	// Scanning runs backward, so the closest qualifying NP wins; for spans NP NP VP with
    	// spanStart 2, the head is 1, not 0.
    	for (int i = spanStart - 1;  i >= 0;  i--) {
    		if (isValidHeadSpan(i)) {
    			headIndex = i;
    			break;
    		}
    	}
    	
    	// The finders that call this skip matches at span 0, so spanStart is at least 1 and the
    	// fallback is never below 0.
    	assert headIndex >= 0;
    	
    	return headIndex;
    }
    
    /**
     * The mirror of findPriorHead: it scans forward from spanStart+1 and falls back to
     * spanStart+1, which can equal spans.size() when the sequence ends the sentence.
     */
    private int findSubsequentHead(int spanStart) {
    	
    	/* fallback value. We should never really get it. */
    	int headIndex = spanStart + 1;
    	
    	for (int i = spanStart + 1;  i < this.spans.size();  i++) {
    		if (isValidHeadSpan(i)) {
    			headIndex = i;
    			break;
    		}
    	}
    	
    	assert headIndex < this.spans.size();
    	
    	return headIndex;
    }
    
    /**
     * VP ADJP PP NP
     */
    public ArrayList<ChunkSequence> find_VP_ADJP_PP_NP() {
    	
    	// Every finder follows the same steps. The regex uses \b so that "VP" cannot match the
    	// tail of "ADVP". The number of spaces before m.start() is the index of the first matched
    	// span, because each type in chunkString is followed by exactly one space. For "NP VP ADJP
    	// PP NP ", the match starts at character 3, one space precedes it, and startSpan is 1.
    	ArrayList<ChunkSequence> result = new ArrayList<ChunkSequence>();
		
    	String str = "\\bVP\\sADJP\\sPP\\sNP\\b";
        Pattern regex = Pattern.compile(str);
        int[] overlap = new int[this.spans.size()];
        
        // chunkString must already describe the current spans, which means initChunkString ran
        // after the last change to spans.
        Matcher m = regex.matcher(this.chunkString);

        while (m.find()) {
        	
            /* can't be at start of spans */
	    	int startSpan = countSpaces(0,m.start());
	    	// A match at span 0 is dropped because no span precedes it to serve as the head.
	    	if (0 == startSpan) {
	    		continue;
	    	}

	    	int endSpan = startSpan + 4;
	    	
	    	// A match is dropped only when every one of its spans was already claimed; a partial
	    	// overlap is still accepted.
	    	boolean allCovered = true;
	    	for (int k = startSpan;  k < endSpan;  k++) {
	    		if (0 == overlap[k]) {
	    			allCovered = false;
	    			break;
	    		}
	    	}

	    	if (allCovered) {
	    		continue;
	    	}
	    	
	    	// The head is searched before the matched spans, so it is the NP that the verb phrase
	    	// describes.
	    	int headSpan = findPriorHead(startSpan);
			ChunkSequence cs = new ChunkSequence(startSpan, endSpan, headSpan, ChunkSequence.ChunkSequenceType.VP_ADJ_PP_NP);
			cs.chunks.add(this.spans.get(startSpan));
			cs.chunks.add(this.spans.get(startSpan+1));
			cs.chunks.add(this.spans.get(startSpan+2));
			cs.chunks.add(this.spans.get(startSpan+3));
			// Index 3 of the 4-chunk list is the final NP, which is cut before any measurement
			// word or "M".
			fixupFinalNP(cs.chunks,3,4);
			result.add(cs);
			
	    	// Claims the matched spans so a later match covering only these spans is dropped.
	    	for (int k = startSpan;  k < endSpan;  k++) {
	    		overlap[k] = 1;
	    	}
        }
                
    	return result;
    }
    
    /**
     * ADJP PP NP
     */
    public ArrayList<ChunkSequence> find_ADJP_PP_NP() {
    	
    	ArrayList<ChunkSequence> result = new ArrayList<ChunkSequence>();
		
    	// The same shape as find_VP_ADJP_PP_NP without the leading VP, so startSpan points at the
    	// ADJP and the head is searched before it.
    	String str = "\\bADJP\\sPP\\sNP\\b";
        Pattern regex = Pattern.compile(str);
        int[] overlap = new int[this.spans.size()];
        
        Matcher m = regex.matcher(this.chunkString);

        while (m.find()) {
        	
        	/* can't be at start of spans */
        	int startSpan = countSpaces(0,m.start());
        	/* pattern match starts after space */
        	if (0 == startSpan) {
        		continue;
        	}
        	// The match always spans exactly three chunks, since the pattern has a fixed length.
        	int endSpan = startSpan + 3;
        	
	    	boolean allCovered = true;
	    	for (int k = startSpan;  k < endSpan;  k++) {
	    		if (0 == overlap[k]) {
	    			allCovered = false;
	    			break;
	    		}
	    	}

	    	if (allCovered) {
	    		continue;
	    	}
	    	
	    	int headSpan = findPriorHead(startSpan);
			ChunkSequence cs = new ChunkSequence(startSpan, endSpan, headSpan, ChunkSequence.ChunkSequenceType.ADJ_PP_NP);
			cs.chunks.add(this.spans.get(startSpan));
			cs.chunks.add(this.spans.get(startSpan+1));
			cs.chunks.add(this.spans.get(startSpan+2));
			// Trims the NP at index 2 of the 3-chunk list.
			fixupFinalNP(cs.chunks,2,3);
			result.add(cs);
			
	    	for (int k = startSpan;  k < endSpan;  k++) {
	    		overlap[k] = 1;
	    	}
        }
                
    	return result;
    }
    
    /**
     * Example:  [39..41):[is tender]  ADJP [41..46):[on palpation in the lower left flank]  PP
     */
    public ArrayList<ChunkSequence> find_VP_ADJP() {
    	
    	ArrayList<ChunkSequence> result = new ArrayList<ChunkSequence>();
		
    	// Matches a verb chunk immediately followed by an adjective chunk; the sequence covers
    	// those two spans only.
    	String str = "\\bVP\\sADJP\\b";
        Pattern regex = Pattern.compile(str);
        int[] overlap = new int[this.spans.size()];
        
        Matcher m = regex.matcher(this.chunkString);

        while (m.find()) {
        	
            /* can't be at start of spans */
	    	int startSpan = countSpaces(0,m.start());
	    	if (0 == startSpan) {
	    		continue;
	    	}

	    	int endSpan = startSpan + 2;
	    	
	    	boolean allCovered = true;
	    	for (int k = startSpan;  k < endSpan;  k++) {
	    		if (0 == overlap[k]) {
	    			allCovered = false;
	    			break;
	    		}
	    	}

	    	if (allCovered) {
	    		continue;
	    	}
	    	
	    	int headSpan = findPriorHead(startSpan);
			ChunkSequence cs = new ChunkSequence(startSpan, endSpan, headSpan, ChunkSequence.ChunkSequenceType.VP_ADJP);
			cs.chunks.add(this.spans.get(startSpan));
			cs.chunks.add(this.spans.get(startSpan+1));
			// Here the chunk trimmed is the ADJP at index 1, the last of the two.
			fixupFinalNP(cs.chunks,1,2);
			result.add(cs);
			
	    	for (int k = startSpan;  k < endSpan;  k++) {
	    		overlap[k] = 1;
	    	}
        }
        
    	return result;
    }
    
    /**
     * Example:  [0..1):[concern]  VP [1..2):[is]  VP [2..3):[airdim/angledim/locdim]  ADJP [3..4):[minimally]  ADVP
     */
    public ArrayList<ChunkSequence> find_VP_VP() {
    	
    	// The first VP's first word must be exactly "is", and the sequence holds only that one
    	// span; the second VP is left outside it and stays independent unless another sequence
    	// covers it.
    	ArrayList<ChunkSequence> result = new ArrayList<ChunkSequence>();
	    int wordStart;
	    Span s;
	    
    	String str = "\\bVP\\sVP\\b";
        Pattern regex = Pattern.compile(str);
        int[] overlap = new int[this.spans.size()];
        
        Matcher m = regex.matcher(this.chunkString);

        while (m.find()) {
        	
    		/* can't be at start of spans */
            int startSpan = countSpaces(0,m.start());
            if (0 == startSpan) {
            	continue;
            }
               	
            // Only the first word of the first VP is inspected, so a VP such as [is not] still
            // qualifies.
            s = this.spans.get(startSpan);
            wordStart = s.getStart();
            
            /* first verb must be "is" */
            if (! this.words.get(wordStart).equals("is")) {
            	continue;
            }
	    	
	    	// endSpan is startSpan+1, so the sequence covers one span, and the overlap test checks
	    	// only that span.
	    	int endSpan = startSpan + 1;
	    	
	    	boolean allCovered = true;
	    	for (int k = startSpan;  k < endSpan;  k++) {
	    		if (0 == overlap[k]) {
	    			allCovered = false;
	    			break;
	    		}
	    	}

	    	if (allCovered) {
	    		continue;
	    	}
	    	
	    	// The "is" span is attached to the nearest valid NP before it, typically the subject.
	    	int headSpan = findPriorHead(startSpan);
			ChunkSequence cs = new ChunkSequence(startSpan, endSpan, headSpan, ChunkSequence.ChunkSequenceType.VP_VP);
			cs.chunks.add(this.spans.get(startSpan));
			result.add(cs);
	    	for (int k = startSpan;  k < endSpan;  k++) {
	    		overlap[k] = 1;
	    	}
        }
        
    	return result;
    }
    
    public ArrayList<ChunkSequence> find_VP_PP_NP_SEQUENCE() {
    	
    	ArrayList<ChunkSequence> result = new ArrayList<ChunkSequence>();
    	
    	Span s;
    	int i;
    	int wordStart;
    	boolean isMeasVerb;
    	String w;
    	
    	// The group is greedy, so one match takes the longest run of PP NP pairs after the verb.
    	// For "NP VP PP NP PP NP ", the match runs from character 3 to 17, giving startSpan 1 and
    	// endSpan 6.
    	String str = "\\bVP(\\sPP\\sNP)+\\b";
        Pattern regex = Pattern.compile(str);
        int[] overlap = new int[this.spans.size()];
        
        Matcher m = regex.matcher(this.chunkString);

        while (m.find()) {
        	
        	/* can't be at start of spans */
        	int startSpan = countSpaces(0,m.start());
        	if (0 == startSpan) {
        		continue;
        	}

        	/* skip when the verb contains "meas" ("measuring"/"measures") */
    		Span vp = this.spans.get(startSpan);
    		// The whole VP is scanned, and a match is dropped if any of its words contains "meas";
    		// those verbs belong to the measurement splits instead.
    		isMeasVerb = false;
    		for (i = vp.getStart();  i < vp.getEnd();  i++) {
    			 w = this.words.get(i);
        		 if (-1 != w.indexOf("meas")) {
        			 isMeasVerb = true;
        			 break;
        		 }
    		}

    		if (isMeasVerb) {
    			continue;
    		}
    		
        	// m.end() falls just after the last "NP", so the spaces before it give that NP's
        	// index, and +1 makes endSpan exclusive.
        	int endSpan = countSpaces(0,m.end()) + 1;
        	assert endSpan >= (startSpan + 3);
        	
        	/* do not incorporate trailing "with"/"except" phrases */       	
        	for (i = startSpan;  i < endSpan;  i++) {
        		// The scan stops at the first one-word PP "with" or "except", and the sequence
        		// ends just before it. Because the pattern alternates, a cut always leaves an NP
        		// (or only the VP) as the last span.
        		s = this.spans.get(i);
        		wordStart = s.getStart();
        		int wordEnd = s.getEnd();
        		int len = wordEnd - wordStart;
        		if ((1 == len) && (s.getType().equals(PP))) {
        			w = this.words.get(wordStart);
        			if (w.equals(STR_WITH) || w.equals(STR_EXCEPT)) {
        				endSpan = i;
        				break;
        			}
        		}
        	}
        	
        	// A sequence needs at least VP, PP and NP; a cut at the first PP leaves only the VP,
        	// so the match is dropped.
        	if ((endSpan - startSpan) < 3) {
        		continue;
        	}
        	
        	assert NP.equals(this.spans.get(endSpan-1).getType());
	    	
	    	boolean allCovered = true;
	    	for (int k = startSpan;  k < endSpan;  k++) {
	    		if (0 == overlap[k]) {
	    			allCovered = false;
	    			break;
	    		}
	    	}

	    	if (allCovered) {
	    		continue;
	    	}
	    	
	    	int headSpan = findPriorHead(startSpan);
			ChunkSequence cs = new ChunkSequence(startSpan, endSpan, headSpan, ChunkSequence.ChunkSequenceType.VP_PP_NP_SEQ);

			for (i = startSpan;  i < endSpan;  i++) {
				cs.chunks.add(this.spans.get(i));
			}
			int len = endSpan - startSpan;
			// Only the final chunk of the run, always an NP, is trimmed.
			fixupFinalNP(cs.chunks,len-1,len);
			
			result.add(cs);
			
	    	for (int k = startSpan;  k < endSpan;  k++) {
	    		overlap[k] = 1;
	    	}
        }
                
    	return result;
    }
    
    /**
     * True when the sequence starts with a single-word "with" PP and its
     * last PP is a single-word "of".
     */
    private boolean isWithOf_PP_NP_SEQ(int startSpan, int endSpan) {

    	// s0 must be a one-word PP "with", and the PP just before the final NP must be a one-word
    	// "of". For [with] [a cyst] [of] [the liver] this returns true. With a single PP NP pair,
    	// both checks hit the same span, which cannot be both words, so the result is false.
    	Span s0 = this.spans.get(startSpan);
		int wordStart = s0.getStart();
		int wordEnd = s0.getEnd();
		int len = wordEnd - wordStart;
		String w;
		
		if ((1 == len) && (PP.equals(s0.getType()))) {
			w = this.words.get(wordStart);
			if (! w.equals(STR_WITH)) {
				return false;
			}
    	}
    	else {
    		return false;
    	}
		
		// endSpan-2 is the last PP only because the callers pass alternating PP NP runs that end
		// in an NP.
		Span s1 = this.spans.get(endSpan-2);
		wordStart = s1.getStart();
		wordEnd = s1.getEnd();
		len = wordEnd - wordStart;
		
		if ((1 == len) && (PP.equals(s1.getType()))) {
			w = this.words.get(wordStart);
			if (! w.equals(STR_OF)) {
				return false;
			}
		}
    	else {
    		return false;
    	}
		
		assert NP.equals(this.spans.get(endSpan-1).getType());
		    			
		return true;
    }
    
    /**
     * False when any single-word chunk at a PP position is "with" or "except".
     */
    private boolean is_PP_NP_SEQ(int startSpan, int endSpan) {

    	int len;  
		// Steps by two from startSpan, so only PP positions are checked; a multi-word PP starting
		// with "with" does not count.
		for (int i = startSpan;  i < endSpan;  i += 2) {
			Span s = this.spans.get(i);
			int wordStart = s.getStart();
			int wordEnd = s.getEnd();
			len = wordEnd - wordStart;
			if (1 == len) {
				String w = this.words.get(wordStart);
				
				if (w.equals(STR_WITH) || w.equals(STR_EXCEPT)) {
					return false;
				}
			}
		}
		    			
		return true;
    }

    /**
     * Example:  [4..6):[of the ovaries]  PP NP PP NP
     */
    public ArrayList<ChunkSequence> find_PP_NP_SEQUENCE() {
    	
    	ArrayList<ChunkSequence> result = new ArrayList<ChunkSequence>();
    	
    	// Patterns are tried from three pairs down to one pair, and all of them share one overlap
    	// array. A longer run therefore claims its spans first, and a shorter match inside it is
    	// dropped because all its spans are covered.
    	final String str3 = "\\bPP\\sNP\\sPP\\sNP\\sPP\\sNP\\b";
    	final String str2 = "\\bPP\\sNP\\sPP\\sNP\\b";
    	final String str1 = "\\bPP\\sNP\\b";
		
        Pattern regex3 = Pattern.compile(str3);
        Pattern regex2 = Pattern.compile(str2);
        Pattern regex1 = Pattern.compile(str1);
        
        // Example with four pairs, spans 0–7: regex3 claims 0–5, regex2 then drops 0–3 but accepts
        // 4–7 because spans 6 and 7 are new, and regex1 drops each of its pairs.
        Pattern[] r = {regex3,regex2,regex1};
        
        // Unlike the other finders, a match may start at span 0, so the head has to be found
        // differently in that case.
        int[] overlap = new int[this.spans.size()];
        
    	int startSpan;
    	Matcher m;

    	for (Pattern regex : r) {
	        m = regex.matcher(this.chunkString);
	
	        while (m.find()) {
	        	
	        	/* can be at start of spans this time */
	    		startSpan = countSpaces(0,m.start());
	    		
	    		// The span count of the matched text, through its last NP; endSpan is exclusive.
	    		int endSpan = countSpaces(0,m.end()) + 1;

	        	assert NP.equals(this.spans.get(endSpan-1).getType());
	    		    			
	    		// A run passes if it has no one-word "with"/"except" PP, or if it opens with
	    		// "with" and its last PP is "of".
	    		if (isWithOf_PP_NP_SEQ(startSpan, endSpan) || is_PP_NP_SEQ(startSpan, endSpan)) {

	    			boolean allCovered = true;
	    			for (int k = startSpan;  k < endSpan;  k++) {
	    				if (0 == overlap[k]) {
	    					allCovered = false;
	    					break;
	    				}
	    			}

	    			if (allCovered) {
	    				continue;
	    			}

	    			int headSpan;
	    			// With nothing before the run, the head is searched forward from the first
	    			// span after it.
	    			if (0 == startSpan) {
	    				headSpan = findSubsequentHead(endSpan-1);
	    			}
	    			else {
	    				headSpan = findPriorHead(startSpan);
	    			}

	    			ChunkSequence cs = new ChunkSequence(startSpan, endSpan, headSpan, ChunkSequence.ChunkSequenceType.PP_NP_SEQ);

	    			for (int i = startSpan;  i < endSpan;  i++) {
	    				cs.chunks.add(this.spans.get(i));
	    			}
	    			int len = endSpan - startSpan;
	    			// Trims the final NP of the run.
	    			fixupFinalNP(cs.chunks,len-1,len);

	    			result.add(cs);

	    			for (int k = startSpan;  k < endSpan;  k++) {
	    				overlap[k] = 1;
	    			}
	    		}
	    	}
    	}    	
    	return result;
    }
    
    /**
     * VP NP (PP NP)* where the VP is a single "-ing" word that is not a measurement verb.
     */
    public ArrayList<ChunkSequence> find_VP_NP_PP_NP_SEQUENCE() {
    	
    	ArrayList<ChunkSequence> result = new ArrayList<ChunkSequence>();
    	
    	int i;
    	int wordStart;
    	String w;
    	
    	// The group repeats zero or more times, so a bare VP NP also matches, and the longest
    	// trailing run of PP NP pairs is taken.
    	String str = "\\bVP\\sNP(\\sPP\\sNP)*\\b";
        Pattern regex = Pattern.compile(str);
        int[] overlap = new int[this.spans.size()];
        
        Matcher m = regex.matcher(this.chunkString);

        while (m.find()) {
        	
        	/* can't be at start of spans */
        	int startSpan = countSpaces(0,m.start());
        	if (0 == startSpan) {
        		continue;
        	}

        	/* verb must be a single "-ing" word not starting with "meas" */
    		Span vp = this.spans.get(startSpan);
    		
    		// Only a one-word verb qualifies; the prefix test uses startsWith here, unlike the
    		// indexOf test in find_VP_PP_NP_SEQUENCE. For example, "involving" passes and
    		// "measuring" does not.
    		if (1 != vp.length()) {
    			continue;
    		}
    		
    		i = vp.getStart();
    		w = this.words.get(i);
    		
    		if ((! w.endsWith("ing")) || w.startsWith("meas")) {
    			continue;
    		}

        	// The same space count as in find_VP_PP_NP_SEQUENCE gives the exclusive end after the
        	// last NP.
        	int endSpan = countSpaces(0,m.end()) + 1;
        	assert endSpan >= (startSpan + 2);
        	
        	/* do not incorporate trailing "with"/"except" phrases */       	
        	for (i = startSpan;  i < endSpan;  i++) {
        		Span s = this.spans.get(i);
        		wordStart = s.getStart();
        		int wordEnd = s.getEnd();
        		int len = wordEnd - wordStart;
        		if ((1 == len) && (s.getType().equals(PP))) {
        			w = this.words.get(wordStart);
        			if (w.equals(STR_WITH) || w.equals(STR_EXCEPT)) {
        				endSpan = i;
        				break;
        			}
        		}
        	}
        	
        	// At least VP and NP must remain after a "with"/"except" cut.
        	if ((endSpan - startSpan) < 2) {
        		continue;
        	}
        	
        	assert NP.equals(this.spans.get(endSpan-1).getType());
	    	
	    	boolean allCovered = true;
	    	for (int k = startSpan;  k < endSpan;  k++) {
	    		if (0 == overlap[k]) {
	    			allCovered = false;
	    			break;
	    		}
	    	}

	    	if (allCovered) {
	    		continue;
	    	}
	    	
	    	int headSpan = findPriorHead(startSpan);
	    	// This reuses the VP_PP_NP_SEQ type, so its results cannot be told apart from
	    	// find_VP_PP_NP_SEQUENCE by type alone.
	    	ChunkSequence cs = new ChunkSequence(startSpan, endSpan, headSpan, ChunkSequence.ChunkSequenceType.VP_PP_NP_SEQ);
			for (i = startSpan;  i < endSpan;  i++) {
				cs.chunks.add(this.spans.get(i));
			}
			int len = endSpan - startSpan;
			fixupFinalNP(cs.chunks,len-1,len);			
			result.add(cs);
			
	    	for (int k = startSpan;  k < endSpan;  k++) {
	    		overlap[k] = 1;
	    	}
        }
                
    	return result;
    }
    
    /**
     * Example: is minimally  [0..1):[A1dim ]  NP
     */
    public ArrayList<ChunkSequence> find_VP_NP() {
    	
    	ArrayList<ChunkSequence> result = new ArrayList<ChunkSequence>();
    	
    	Span s;
    	int len;
    	String w;
		
    	// Accepts only a one-word VP that is exactly "is", followed by an NP; both spans go into
    	// the sequence.
    	String str = "\\bVP\\sNP\\b";
        Pattern regex = Pattern.compile(str);
        int[] overlap = new int[this.spans.size()];
        
        Matcher m = regex.matcher(this.chunkString);

        while (m.find()) {
        	
        	/* can't be at start of spans */
        	int startSpan = countSpaces(0,m.start());
        	if (0 == startSpan) {
        		continue;
        	}
        	
        	// startSpan and startSpan+1 are read directly from spans, so chunkString must match
        	// the current span list.
        	s = this.spans.get(startSpan);
            if (! s.getType().equals(VP)) {
            	continue;
            }
            len = s.getEnd() - s.getStart();
            if (1 != len) {
            	continue;
            }
            
            w = this.words.get(s.getStart());
            if (! w.equals("is")) {
            	continue;
            }
            
            s = this.spans.get(startSpan + 1);
            if (! s.getType().equals(NP)) {
            	continue;
            }
          
	    	int endSpan = startSpan + 2;
	    	
	    	boolean allCovered = true;
	    	for (int k = startSpan;  k < endSpan;  k++) {
	    		if (0 == overlap[k]) {
	    			allCovered = false;
	    			break;
	    		}
	    	}

	    	if (allCovered) {
	    		continue;
	    	}
	    	
	    	int headSpan = findPriorHead(startSpan);
			// The sequence is tagged ADJ_PP_NP, the same type find_ADJP_PP_NP uses.
			ChunkSequence cs = new ChunkSequence(startSpan, endSpan, headSpan, ChunkSequence.ChunkSequenceType.ADJ_PP_NP);
			cs.chunks.add(this.spans.get(startSpan));
			cs.chunks.add(this.spans.get(startSpan + 1));
			// Trims the NP at index 1 before any measurement word or "M".
			fixupFinalNP(cs.chunks,1,2);
			result.add(cs);
			
	    	for (int k = startSpan;  k < endSpan;  k++) {
	    		overlap[k] = 1;
	    	}
        }
        
    	return result;
    }

    /**
     * Joins the residual words with single spaces and skips empty words.
     */
    public String residualToString() {
    	
    	StringBuilder sb = new StringBuilder();
    	for (int i = 0;  i < this.residual.size();  i++) {
    		TaggedWord tw = this.residual.get(i);
    		String w = tw.word;
    		if (! w.isEmpty()) {
	    		sb.append(w);
	    		// The separator depends only on the word's position in the whole list, so for the
	    		// words "a" and "" the result is "a ".
	    		if (i < (this.residual.size() - 1)) {
	    			sb.append(SINGLE_SPACE);
	    		}
    		}
    	}
    	
    	return sb.toString();
    }
    
    /**
     * Maps a space-separated string back to token records. Each word is matched to the first equal
     * token after the previous match, so repeated words map to successive tokens.
     */
    public ArrayList<TaggedWord> stringToWordList(String str) {
    	
    	ArrayList<TaggedWord> result = new ArrayList<TaggedWord>();
    	// Runs of whitespace count as one separator.
    	String[] words = str.split("\\s+");
    	
    	int startIndex = 0;
    	for (String w : words) {
    		boolean foundIt = false;
    		// If a word has no match, nothing is added for it and the search position stays where
    		// it was; the assert below reports it only when assertions are enabled.
    		for (int i = startIndex;  i < this.offsets.size();  i++) {
    			TaggedWord tw = this.offsets.get(i);
    			if (w.equals(tw.word)) {
    				result.add(tw);
    				startIndex = i + 1;
    				foundIt = true;
    				break;
    			}
    		}
    		assert foundIt;
    	}
    	return result;
    }
    
    /**
     * Marks every span covered by a ChunkSequence as dependent, reparents
     * sequences whose head lies inside another sequence, and maps each
     * independent span to the sequences that modify it.
     */
    public void resolveDependencies(ArrayList<ArrayList<ChunkSequence>> seq) {
    	
    	// Reset first, so repeated calls for the same sentence do not accumulate entries.
    	dependencyMap.clear();
    	int[] independentSpans = new int[this.spans.size()];
    	Arrays.fill(independentSpans, 1);
    	// For each covered span, this holds the head of the last sequence processed that covers
    	// it; later sequences in seq overwrite earlier ones.
    	int[] headSpans = new int[this.spans.size()];
    	Arrays.fill(headSpans, -1);
    	
    	for (int i = 0;  i < seq.size();  i++) {
    		ArrayList<ChunkSequence> s = seq.get(i);
    		for (int j = 0;  j < s.size();  j++) {
    			ChunkSequence cs = s.get(j);	
    			int startSpan = cs.startSpan;
    			int endSpan   = cs.endSpan;
    			for (int k = startSpan;  k < endSpan;  k++) {
    				independentSpans[k] = 0;
    				headSpans[k] = cs.headSpan;
        		}
    		}  		
    	}
    	
    	/* reparent sequences whose head span is itself part of another sequence (one level) */
    	for (int i = 0;  i < seq.size();  i++) {
    		ArrayList<ChunkSequence> s = seq.get(i);
    		for (int j = 0;  j < s.size();  j++) {
    			ChunkSequence cs = s.get(j);   
    			int headSpan = cs.headSpan;
    			// Reparenting is a single hop. If sequence A covers 3–4 with head 2, and sequence
    			// B covers 1–2 with head 0, then A's head becomes 0. A head reached only after two
    			// or more hops is not followed further.
    			if (0 == independentSpans[headSpan]) {
    				assert(-1 != headSpans[headSpan]);
    				cs.headSpan = headSpans[headSpan];
    			}
    		}
    	}
    	
    	/* NOW, collect each ChunkSequence that modifies a span. */
    	for (int i = 0;  i < independentSpans.length;  i++) {
    		// Every uncovered span gets a key, even one with no modifiers and even a non-NP, so
    		// getIndependentSpans returns all uncovered spans.
    		if (1 == independentSpans[i]) {
    			ArrayList<ChunkSequence> dependencies = new ArrayList<ChunkSequence>();
    			for (ArrayList<ChunkSequence> al : seq) {
    				for (int j = 0;  j < al.size();  j++) {
	    			    ChunkSequence cs = al.get(j);
	    			    if (i == cs.headSpan) {
	    			    	dependencies.add(cs);
	    			    }
    				}
				}
    			// A sequence whose head is still a covered span after the single hop appears in no
    			// list.
    			dependencyMap.put(i, dependencies);
    		}
    	}
    }
    
    /**
     * Prints each uncovered span with its index, word range, type and words, followed by one "<="
     * line per modifying sequence.
     */
    public void printDependencies(Log logfile) {       
        
    	if (null == dependencyMap) {
    		return;
    	}
    	
    	logfile.write("[DEPENDENCIES]: ");
    	
    	Set<Integer> keySet = this.dependencyMap.keySet();
    	ArrayList<Integer> keys = new ArrayList<Integer>();
    	
    	for (Integer key : keySet) {
    		keys.add(key);
    	}
    	
    	Collections.sort(keys);

    	for (int k = 0;  k < keys.size();  k++) {
    		int key = keys.get(k);
    		
    		Span s = this.spans.get(key);
    		
    		// Uses the same column layout as printChunks, so the two listings line up.
    		String str = String.format("[%2d]:     [%2d..%2d) %5s %s",key,s.getStart(),s.getEnd(),s.getType(),spanWordsToString(s));
    		logfile.write("\t\t\t    " + str);
    		
    		ArrayList<ChunkSequence> modifiers = this.dependencyMap.get(key);
    		if (! modifiers.isEmpty()) {
    			for (int j = 0;  j < modifiers.size();  j++) {
    				ChunkSequence cs = modifiers.get(j);
        			
            		String text = this.chunkSequenceToString(cs);
            		logfile.write("\t\t\t\t\t  <=\t                 " + text);
    			}
    		}
    	}
    }
    
    /**
     * Returns the index of the NP span holding the indexOfM-th "M" (zero-based), or -1 if there
     * are not that many. Each NP counts at most one "M". For NPs [A M] at span 2 and [M] at span
     * 5, indexOfM 1 gives 5.
     */
    public int getSpanIndexContainingM(int indexOfM) {
    	
    	int indexM = -1;
    	int countOfM = 0;
    	
    	/* this sucks; I have to iterate words to find chunk */
        for (int i = 0;  i < this.spans.size();  i++) {
    		
			Span s = this.spans.get(i);
			if (s.getType().equals(NP)) {
				int wordStart = s.getStart();
				int wordEnd = s.getEnd();
				for (int j = wordStart;  j < wordEnd;  j++) {
					String w = words.get(j);
					if (! w.equals("M")) {
						continue;
					}
					// The break below ends the word scan after the first "M" in a span, whether or
					// not it was the one sought.
					if (countOfM == indexOfM) {
						indexM = i;
					} else {
						countOfM++;
					}
					break;
				}
				if (-1 != indexM) {
					break;
				}
			}
		}
	    return indexM;
    }
    
    /**
     * Finds the first VP with any word starting with "meas", then lists the uncovered NPs before
     * it, nearest first. It needs resolveDependencies to have filled dependencyMap; otherwise no
     * NP counts as uncovered and the list is empty.
     */
    public ArrayList<Integer> candidateSubjects_subjMeasuresM() {
    	
    	ArrayList<Integer> candidates = new ArrayList<Integer>();
    	
    	/* find indie span with "measure*", then search backward for indie NP. */
    	int measVerbSpanIndex = -1;
    	    	    	
    	// Spans are scanned from the left, so only the first measurement verb in the sentence is
    	// used.
    	for (int i = 0;  i < this.spans.size();  i++) {
    		Span s = this.spans.get(i);	
            String spanType = s.getType();
            
            if (spanType.equals(VP)) {
                int wordStart = s.getStart();
                int wordEnd = s.getEnd();
                
                for (int j = wordStart;  j < wordEnd;  j++) {
                	String w = this.words.get(j);
                	boolean isMeasVerb = (w.startsWith("meas")); 
                	if (isMeasVerb) {
                		measVerbSpanIndex = i;
                		break;
                	}
                }
                
                if (-1 != measVerbSpanIndex) {
                	break;
                }
            }
        }
    	
    	// With no measurement verb, the result is empty.
    	if (-1 == measVerbSpanIndex) {
    		return candidates;
    	}
    	
    	ArrayList<Integer> independentSpans = getIndependentSpans();
    	
    	// Iterating the ascending keys backward puts the NP closest to the verb first.
    	for (int i = independentSpans.size()-1;  i >= 0;  i--) {
    		int spanIndex = independentSpans.get(i);
    		if (spanIndex < measVerbSpanIndex) {
        		Span s = this.spans.get(spanIndex);
    			String type = s.getType(); 
    			
    			if (type.equals(NP)) {
    				candidates.add(spanIndex);		  
    			}      			
    		}
    	}    	
    	
    	return candidates;
    }
    
    /* Get candidates by backward iteration. It means we don't have
     * to address some hoop syntax. We can postprocess the subject
     * after getting a work in hand.
     */
    public ArrayList<Integer> getCandidateSubjectSpans() {
    	
    	// Every uncovered NP in the sentence, listed from the last one to the first.
    	ArrayList<Integer> independentSpans = getIndependentSpans();
    	ArrayList<Integer> candidates = new ArrayList<Integer>();
    	
    	for (int i = independentSpans.size()-1;  i >= 0;  i--) {
    		int spanIndex = independentSpans.get(i);
    		Span s = this.spans.get(spanIndex);
			String type = s.getType(); 
			
			if (type.equals(NP)) {
				candidates.add(spanIndex);		  
			}      			
    	}
    	
    	return candidates;
    	
    }
    
    /**
     * Get a subject for subjMeasuresM context. 
     * This seems complicated. But it's just boilerplate for a filter.
     */
    public void extractSubject_subjMeasuresM(ArrayList<Span> subjSpans,ArrayList<Span> depSpans) {
    	
    	/* Prevent dumb problems. */
    	subjSpans.clear();
    	// Both output lists are emptied first, so a caller gets empty lists when no measurement
    	// verb is found.
    	depSpans.clear();
    	
    	/* find indie span with "measure*", then search backward for indie NP. */
    	int measVerbSpanIndex = -1;
    	    	    	
    	for (int i = 0;  i < this.spans.size();  i++) {
    		Span s = this.spans.get(i);	
            String spanType = s.getType();
            
            if (spanType.equals(VP)) {
                int wordStart = s.getStart();
                int wordEnd = s.getEnd();
                
                for (int j = wordStart;  j < wordEnd;  j++) {
                	String w = this.words.get(j);
                	boolean isMeasVerb = (w.startsWith("meas")); 
                	if (isMeasVerb) {
                		measVerbSpanIndex = i;
                		break;
                	}
                }
                
                if (-1 != measVerbSpanIndex) {
                	break;
                }
            }
        }
    	
    	if (-1 == measVerbSpanIndex) {
    		return;
    	}
    	
    	// The same verb search as candidateSubjects_subjMeasuresM; the nearest uncovered NP before
    	// the verb becomes the subject.
    	ArrayList<Integer> independentSpans = getIndependentSpans();
    	
    	for (int i = independentSpans.size()-1;  i >= 0;  i--) {
    		int spanIndex = independentSpans.get(i);
    		if (spanIndex < measVerbSpanIndex) {
        		Span s = this.spans.get(spanIndex);
    			String type = s.getType(); 
    			
    			if (type.equals(NP)) {
    				subjSpans.add(s);
    				// spanIndex comes from the map's own keys, so the lookup returns a list, which
    				// may be empty.
    				ArrayList<ChunkSequence> dependencies = this.dependencyMap.get(spanIndex);
    				for (int j = 0;  j < dependencies.size();  j++) {
    					ChunkSequence cs = dependencies.get(j);
    					for (int k = cs.startSpan;  k < cs.endSpan;  k++) {
    						Span t = this.spans.get(k);
    						depSpans.add(t);
    					}
    				}
    				// Only the first, nearest NP is taken; every span of its modifying sequences
    				// has already been added to depSpans.
    				break;
    			}      			
    		}
    	}    	
    }
    
    /**
     * Returns null for a span that is not a key (a covered or out-of-range index) and an empty
     * list for an uncovered span with no modifiers.
     */
    public ArrayList<ChunkSequence> getDependencies(int spanIndex) {
    	return this.dependencyMap.get(spanIndex);
    }
    
    /**
     * A new ascending list of the uncovered span indices; changing it does not touch
     * dependencyMap.
     */
    public ArrayList<Integer> getIndependentSpans() {
    	
    	Set<Integer> keySet = this.dependencyMap.keySet();
    	ArrayList<Integer> keys = new ArrayList<Integer>();
    	
    	for (Integer key : keySet) {
    		keys.add(key);
    	}
    	
    	Collections.sort(keys);
    	
    	return keys;
    }
    
    private void tagCompoundNouns(String[] words,String[] tags) {
    }
    
    /**
     * Collapses every whitespace run, including tabs and newlines, to one space; for example
     * "a\t\tb" becomes "a b".
     */
    public String normalizeChunkerSentence(String sentence) {
    	return sentence.replaceAll("\\s+", SINGLE_SPACE);
    }
    
    /**
     * For spans NP VP PP NP, this builds "NP VP PP NP ". Every type, the last included, is
     * followed by exactly one space, which countSpaces depends on.
     */
    public void initChunkString() {
    	
    	StringBuilder sb = new StringBuilder();
    	for (int i = 0;  i < this.spans.size();  i++) {
    		String type = this.spans.get(i).getType();
    		sb.append(type);
    		sb.append(SINGLE_SPACE);
    	}
    	
    	this.chunkString = sb.toString();
    }
    
    /**
     * Counts spaces in [start,end); called with start 0 and a match start, this gives the index of
     * the span where the match begins.
     */
    private int countSpaces(int start, int end) {
    	int count = 0;
    	for (int i = start;  i < end;  i++) {
    		if ( CHAR_SINGLE_SPACE == this.chunkString.charAt(i)) {
    			count++;
    		}
    	}
    	return count;
    }
    
    /**
     * One line per span: index, half-open word range, type right-aligned in five columns, then its
     * words.
     */
    public void printChunks(Log logfile) {
    
    	String INDENT = "\t\t\t    ";
    	int index = 0;
    	
    	for (Span s : this.spans) {
            int start = s.getStart();
            int end = s.getEnd();
            
            logfile.write(String.format(INDENT + "[%2d]:     [%2d..%2d) %5s %s",index,start,end,s.getType(),spanWordsToString(s)));
            index++;
    	}
    }
    
    /**
     * Writes the label, the half-open span range, then each span's bracketed words back to back,
     * followed by a separate newline write.
     */
    public void printChunkSequence(String label, ChunkSequence cs, Log logfile) {           
        
    	StringBuilder sb = new StringBuilder();
        sb.append(label + ": ");
        
        int startSpan = cs.startSpan;
        int endSpan = cs.endSpan;

        String str = String.format("[%2d, %2d)\t",startSpan, endSpan);
        sb.append(str);
        
    	for (int i = startSpan;  i < endSpan;  i++) {
    		Span s = this.spans.get(i);
        	sb.append(spanWordsToString(s));
        }
    	
    	logfile.write(sb.toString());
        logfile.write("\n");
    }	

    /**
     * For the words "a small cyst" this returns "[a small cyst]"; an empty span gives "[]".
     */
    public String spanWordsToString(Span s) {
    	
    	StringBuilder sb = new StringBuilder();
    	
        int startWord = s.getStart();
        int endWord = s.getEnd();
        
        sb.append("[");
        
        for (int i = startWord;  i < endWord;  i++) {
        	sb.append(this.words.get(i));
        	if (i < (endWord-1)) {
        		sb.append(SINGLE_SPACE);
        	}
        }
        
        sb.append("]");
        
        return sb.toString();
    }
    
    /* operates at span level; otherwise, have to add words to stream */
    public String chunkSequenceToString(ChunkSequence cs) {
    	
        // The spans are read from this.spans, so the text shows each span before any fixupFinalNP
        // trimming, with a trailing space.
        int startSpan = cs.startSpan;
        int endSpan = cs.endSpan;
        
        StringBuilder sb = new StringBuilder();
        
    	for (int i = startSpan;  i < endSpan;  i++) {
    		sb.append(spanWordsToString(this.spans.get(i)));
    		sb.append(SINGLE_SPACE);
    	}
    	
    	return sb.toString();
    }
    
    /**
     * Looks up the span by index and merges its words as spanToTaggedWord does.
     */
    public TaggedWord spanToTaggedWordByIndex(int spanIndex) {
    	Span s = this.spans.get(spanIndex);
    	return spanToTaggedWord(s);
    }
    
    /* convert each span of the sequence to a single TaggedWord */
    public ArrayList<TaggedWord> chunkSequenceToTaggedWords(ChunkSequence cs) {
    	
    	// Yields one merged TaggedWord per span, so the list length equals endSpan - startSpan.
    	ArrayList<TaggedWord> result = new ArrayList<TaggedWord>();
    	
    	for (int i = cs.startSpan;  i < cs.endSpan;  i++) {
    		Span s = this.spans.get(i);
    		result.add(spanToTaggedWord(s));
    	}
    	
    	return result;
    }
    
    /**
     * Merges a span's words into one token. The joint after a word is a space if that word is in
     * the small function-word set, otherwise "_". For example, "the right kidney" becomes "the
     * right_kidney".
     */
    public TaggedWord spanToTaggedWord(Span s) {
    	
    	/* TODO put in dependent class */
        final String ignoreWords[] = {
        	"a",
        	"an",
        	"at",
        	"in",
        	"is",
        	"of",
        	"the"
        };
        // The set is rebuilt on every call.
        HashSet<String> ignorable = new HashSet<String>();
        
        for (int i = 0;  i < ignoreWords.length;  i++) {
        	ignorable.add(ignoreWords[i]);
        }
        
    	int wordStart = s.getStart();
        int wordEnd = s.getEnd();
        
        StringBuilder sb = new StringBuilder();
        
        for (int i = wordStart;  i < wordEnd;  i++) {
        	String w = this.words.get(i);
        	sb.append(w);
        	
        	// The choice depends on the word before the joint, so "kidney of the" gives "kidney_of
        	// the".
        	if (i < (wordEnd-1)) {
        		if (ignorable.contains(w)) {
        			sb.append(SINGLE_SPACE);
        		} else {
        			sb.append("_");
        		}
        	}
        }
        
        /* no tag assigned yet */
        // Offsets 0,0 and tag "NONE" mark a merged word that maps to no single token.
        return new TaggedWord(sb.toString(),"NONE",0,0);
    }
    
    /**
     * Words of every span in the sequence, separated by single spaces and trimmed at both ends.
     */
    public String seqToString(ChunkSequence cs) {
    	
    	StringBuilder sb = new StringBuilder();
    	    	
		for (int j = cs.startSpan;  j < cs.endSpan;  j++) {
    		Span s = this.spans.get(j);
    		int wordStart = s.getStart();
            int wordEnd = s.getEnd();       

            for (int k = wordStart;  k < wordEnd;  k++) {
                String w = this.words.get(k);
                sb.append(w + SINGLE_SPACE);
            }
		}
		
    	return sb.toString().trim();
    }
    
    /**
     * Appends the stored token records for the span's words, the same objects held in offsets, in
     * word order.
     */
    public void appendTaggedWordsToList(Span s, ArrayList<TaggedWord> al) {
    			    	
    	int wordStart = s.getStart();
        int wordEnd = s.getEnd(); 
    
        for (int i = wordStart;  i < wordEnd;  i++) {
        	TaggedWord tw = this.offsets.get(i);
    		al.add(tw);
        }
    }
    
    /**
     * Looks up the span by index and appends its token records through appendTaggedWordsToList.
     */
    public void appendTaggedWordsToListByIndex(int spanIndex, ArrayList<TaggedWord> al) {
    	
    	Span s = this.spans.get(spanIndex);
		appendTaggedWordsToList(s,al);    
    }
    
    /**
     * Skips the first wordOffset words of the span; an offset equal to or larger than the span's
     * length appends nothing.
     */
    public void appendTaggedWordsToListByOffset(int spanIndex,int wordOffset, ArrayList<TaggedWord> al) {
    	
    	Span s = this.spans.get(spanIndex);
    	// wordOffset is added to the span start, so with span [4..8) and offset 1 the tokens at 5,
    	// 6 and 7 are appended.
    	int wordStart = s.getStart() + wordOffset;
        int wordEnd = s.getEnd();
        
        for (int i = wordStart;  i < wordEnd;  i++) {
        	TaggedWord tw = this.offsets.get(i);
    		al.add(tw);
        }
    }
    
    public void appendTaggedWordsToListByChunkSequence(ChunkSequence cs, ArrayList<TaggedWord> al) {
    	    	
    	for (int i = cs.startSpan;  i < cs.endSpan;  i++) {
    		Span s = this.spans.get(i);
    		appendTaggedWordsToList(s,al);
        }    	
    }
    
    /**
     * words in a context can have non-contiguous spans.
     * so this nails a chunk by matching a str & a span
     * thru chunkSequence. Note: w/in a sequence, not all spans are contiguous.
     */
    public void appendTaggedWordsToListByChunk(ChunkSequence cs, String chunks, ArrayList<TaggedWord> al) {
    	
    	// Accepts text joined with "_", as built by spanToTaggedWord. It walks the sequence's
    	// tokens in order and takes each token equal to the next expected word, skipping the rest.
    	String chunkStr = chunks.replaceAll("_"," ");
    	// After the "_" joints become spaces, "the right_kidney" splits into the three expected
    	// words "the", "right" and "kidney".
    	String[] chunkWords = chunkStr.split("\\s+");

    	int wordIndex = 0;
    	// split always returns at least one element, so index 0 exists.
    	String word = chunkWords[wordIndex];
    	
    	for (int i = cs.startSpan;  i < cs.endSpan;  i++) {
    		Span s = this.spans.get(i);
    		int wordStart = s.getStart();
            int wordEnd = s.getEnd();       

            for (int j = wordStart;  j < wordEnd;  j++) {
                TaggedWord tw = this.offsets.get(j);
                
                // A token is taken only when it equals the next expected word; tokens that do not
                // match are passed over without consuming an expected word.
                if (tw.word.equals(word)) {
                	al.add(tw);
                	wordIndex++;
                	// Returns as soon as every expected word has been matched. If some never
                	// match, the tokens matched so far stay in al.
                	if (wordIndex == chunkWords.length) {
                		/* all words matched */
                		return;
                	} else {
                		word = chunkWords[wordIndex];
                	}
                }
            }
        }
    }
}
