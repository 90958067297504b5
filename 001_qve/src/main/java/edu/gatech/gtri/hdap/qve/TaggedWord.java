package edu.gatech.gtri.hdap.qve;

/**
 * A token with its POS tag and its character offsets [start, end) in the sentence.
 */
public class TaggedWord {

    public String word;
    public String tag;
    public int    start;
    public int    end;

    public TaggedWord(String word, String tag, int start, int end) {
        this.word = word;
        this.tag = tag;
        this.start = start;
        this.end = end;
    }
}
