/*
 * The app's Application class, taking all behavior from GuruApp.
 */
package app.guru.system

class MainApplication : GuruApp()
