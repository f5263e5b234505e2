package com.garnenor.homeloader.status;

import android.text.Html;
import android.text.Spanned;

/**
 * The Interface ConnectionStatus.<br> Contains texts describing the connection status.
 */
public interface ConnectionStatus {
    /** The disconnected text. */
    Spanned disconnectedText = Html
            .fromHtml("<html><i>n</i>Form : Disconnected from <i>n</i>Form Connect.</html>");

    /** The connected text. */
    Spanned connectedText = Html
            .fromHtml("<html><i>n</i>Form : Connected to <i>n</i>Form Connect.</html>");
}
