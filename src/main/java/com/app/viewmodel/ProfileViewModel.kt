package com.app.viewmodel

import com.mvksdjaksd.akdjoaw.basdiauwiae.BaseViewModel

/**
 * The view model of the user's profile.
 */
class ProfileViewModel : BaseViewModel()
