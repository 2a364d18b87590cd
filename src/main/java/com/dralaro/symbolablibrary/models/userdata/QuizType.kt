package com.dralaro.symbolablibrary.models.userdata

/**
 * The default for UserQuizData.quizType is Custom.
 */
enum class QuizType {
    Custom,  //user generated
    PopQuiz,  //custom (selected problems ahead of time)
    Regular  //server-side generated quizzes
}
