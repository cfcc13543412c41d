// Stand-in for the Licenser library (com.marcoscg): only what AbtScreen calls.
package com.marcoscg.licenser;

/**
 * A third-party library to list in the notices: its name, home page and licence (a License
 * constant).
 */
public class Library {

    final String title;
    final String url;
    final int license;

    public Library(String title, String url, int license) {
        this.title = title;
        this.url = url;
        this.license = license;
    }
}
