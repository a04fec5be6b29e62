package com.caltero.app.repository

import com.caltero.app.models.Tailor

/**
 * Sorts by matchScore descending; equal scores return zero, keeping their relative order under a
 * stable sort.
 */
class TailorMatchScoreComparator : Comparator<Tailor> {
        override fun compare(a: Tailor, b: Tailor): Int {
            // Highest score first
            return b.matchScore.compareTo(a.matchScore)
        }
    }
