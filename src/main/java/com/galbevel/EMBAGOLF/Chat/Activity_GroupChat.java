package com.galbevel.EMBAGOLF.Chat;

public class Activity_GroupChat extends AGroupChat {
}
