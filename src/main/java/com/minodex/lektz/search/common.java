/*
 * Holds search state: one static result list and an x/y position pair shared across the process,
 * plus per-instance lists that start empty.
 */
package com.minodex.lektz.search;

import java.util.ArrayList;

public class common {

    /**
     * Static, so every instance and caller sees the same list for the life of the process; nothing
     * here ever clears it.
     */
    public static ArrayList<SearchResults> searchResults = new ArrayList<SearchResults>();

    public static int SearchTxtXPos = 0;
    public static int SearchTxtYPos = 0;
    /**
     * Each instance gets its own empty lists, and nothing here keeps them in step or of equal
     * length.
     */
    public ArrayList<String> searchTxtArryValue = new ArrayList<String>();
    public ArrayList<Integer> chapterindexArryValue = new ArrayList<Integer>();
    public ArrayList<String> pageChapArrayValue = new ArrayList<String>();
    public ArrayList<Integer> pageNumArrayValue = new ArrayList<Integer>();
    public ArrayList<Integer> YPosArray = new ArrayList<Integer>();
    public ArrayList<Integer> searchTxtXPosArray = new ArrayList<Integer>();
    public ArrayList<Integer> searchTxtYPosArray = new ArrayList<Integer>();

    public ArrayList<SearchResults> LastsearchTxtResult = new ArrayList<SearchResults>();

}
