// Stand-in for Xiaomi MiPush (MiPushCommandMessage): the result of a command such as register.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
}
