package com.caltero.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caltero.app.repository.CalteroRepository
import com.caltero.app.ui.viewmodel.AuthViewModel
import com.caltero.app.ui.viewmodel.HomeViewModel

class CalteroViewModelFactory(private val repository: CalteroRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Classes are compared exactly, so subclasses of these view models are rejected.
        return when {
            // Both view models share the one repository passed to the factory.
            modelClass == HomeViewModel::class.java -> HomeViewModel(repository) as T
            modelClass == AuthViewModel::class.java -> AuthViewModel(repository) as T
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
