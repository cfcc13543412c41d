// Stand-in for the Licenser library (com.marcoscg): only what AbtScreen calls.
package com.marcoscg.licenser;

/**
 * Licence kinds a Library can carry, with the name and one-line notice shown for each.
 */
public final class License {

    public static final int APACHE = 0;
    public static final int MIT = 1;

    private License() {
    }

    static String name(int license) {
        switch (license) {
            case APACHE:
                return "Apache License 2.0";
            case MIT:
                return "MIT License";
            default:
                return "Unknown license";
        }
    }

    static String notice(int license) {
        switch (license) {
            case APACHE:
                return "Licensed under the Apache License, Version 2.0; you may not use this file"
                        + " except in compliance with the License (https://www.apache.org/licenses/LICENSE-2.0).";
            case MIT:
                return "Permission is granted, free of charge, to deal in the software without"
                        + " restriction, provided the copyright and permission notices are kept.";
            default:
                return "";
        }
    }
}
