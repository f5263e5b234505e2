package com.garnenor.homeloader.app;

/**
 * Exposed to page script as "garnenor"; declares no methods.
 */
final class JsBridge {
  final ZSFormViewActivity_Alternate activity;

  JsBridge(ZSFormViewActivity_Alternate activity) {
    this.activity = activity;
  }
}
