// Stand-in for the vivo push SDK UPSNotificationMessage: a notification the user tapped.
package com.vivo.push.model;

public class UPSNotificationMessage {
}
