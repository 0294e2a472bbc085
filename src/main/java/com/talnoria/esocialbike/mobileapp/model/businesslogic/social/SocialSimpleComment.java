package com.talnoria.esocialbike.mobileapp.model.businesslogic.social;

public class SocialSimpleComment {
}
