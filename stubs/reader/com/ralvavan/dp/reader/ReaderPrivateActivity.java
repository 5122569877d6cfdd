// Stand-in for the reader engine (a renderer that is not rebuilt here; see README.md).
package com.ralvavan.dp.reader;

/**
 * The reader screen private to this app, which the app opens in place of ReaderActivity; the
 * stand-in shows the same.
 */
public class ReaderPrivateActivity extends ReaderActivity {
}
