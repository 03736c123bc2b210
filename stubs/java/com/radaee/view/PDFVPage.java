/*
 * Stand-in for the Radaee PDF SDK's PDFVPage: the page of the reader that was touched. The app
 * only receives it, so the stand-in holds nothing.
 */
package com.radaee.view;

public class PDFVPage {
}
