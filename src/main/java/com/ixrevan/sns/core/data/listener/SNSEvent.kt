/*
 * Session events: step initiated when loading starts, completed when the user closes.
 */
package com.ixrevan.sns.core.data.listener

sealed class SNSEvent {
    object SNSEventStepInitiated : SNSEvent()
    object SNSEventStepCompleted : SNSEvent()
}
