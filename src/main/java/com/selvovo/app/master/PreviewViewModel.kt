/*
 * Empty view model whose scope the loaders use to launch coroutines.
 */
package com.selvovo.app.master

import androidx.lifecycle.ViewModel

class PreviewViewModel : ViewModel()
